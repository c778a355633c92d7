/*
 * Lists home-screen brands as a name and a Glide-loaded image, and on a tap navigates to the
 * product screen passing the brand's id as "brand_id". dataList is read with !! for the count and
 * each row, so it must be non-null while the RecyclerView shows this adapter.
 */
package com.draroria.cars.pages.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView

import com.draroria.cars.R
import com.draroria.cars.data.models.response.BrandItem
import com.bumptech.glide.Glide

class BrandAdapter(
    private val activity: FragmentActivity,
    private var dataList: List<BrandItem>?
) : RecyclerView.Adapter<BrandAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_home_brand, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList!!.size
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null brandName shows as an empty string.
        holder.name.text = dataList!![position].brandName ?: ""
        Glide.with(activity).load(dataList!![position].path).into(holder.image)
        // The listener reads dataList at the position captured at bind time, and finds the nav
        // controller from the tapped row view.
        holder.mView.setOnClickListener {
            Navigation.findNavController(it).navigate(R.id.action_homeFragment_to_productFragment,
                bundleOf("brand_id" to dataList!![position].brandId))
        }
    }


    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val name: TextView = v.findViewById(R.id.name)
        val image: ImageView = v.findViewById(R.id.image)
        /**
         * Keeps the row root so onBindViewHolder can make the whole row clickable.
         */
        val mView: View = v
    }


}
