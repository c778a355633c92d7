/*
 * The home page is a two-row RecyclerView, and each row holds a titled nested list. The brand row
 * uses a horizontal BrandAdapter. The product row uses a vertical ProductAdapter that gets the
 * HomeVM for its cart and wishlist actions. Each row's view type equals its position, so the two
 * rows never share a recycled holder.
 */
package com.draroria.cars.pages.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draroria.cars.R
import com.draroria.cars.data.models.response.Data
import com.draroria.cars.vm.HomeVM

/**
 * The home screen's two sections: row 0 is the brand strip (with "More" opening the brand list),
 * row 1 the latest products with their cart and wishlist controls.
 */
class HomeAdapter(
    private val activity: FragmentActivity,
    private val data: Data,
    private val vModel: HomeVM
) : RecyclerView.Adapter<HomeAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_home_section, parent, false)
        return ViewHolder(view)
    }

    /**
     * The count is fixed at two whatever the data holds, so empty brand or product lists still
     * show their section titles.
     */
    override fun getItemCount(): Int = 2

    /**
     * Giving each position its own type keeps the brand and product holders apart in the recycled
     * pool.
     */
    override fun getItemViewType(position: Int): Int = position

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Inner scrolling is off so the nested lists move with the outer list.
        holder.list.isNestedScrollingEnabled = false
        if (position == BRANDS) {
            holder.title.text = "Brands"
            holder.more.visibility = View.VISIBLE
            holder.more.setOnClickListener {
                Navigation.findNavController(it).navigate(R.id.action_homeFragment_to_brandFragment)
            }
            holder.list.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            // BrandAdapter needs a non-null list.
            holder.list.adapter = BrandAdapter(activity, data.brand ?: emptyList())
        } else {
            holder.title.text = "Latest Products"
            holder.more.visibility = View.GONE
            holder.list.layoutManager = LinearLayoutManager(activity)
            holder.list.adapter = ProductAdapter(activity, data.products, vModel)
        }
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val title: TextView = v.findViewById(R.id.title)
        val more: TextView = v.findViewById(R.id.more)
        val list: RecyclerView = v.findViewById(R.id.list)
    }

    companion object {
        /**
         * Position of the brand row; any other position binds as the products row.
         */
        private const val BRANDS = 0
    }
}
