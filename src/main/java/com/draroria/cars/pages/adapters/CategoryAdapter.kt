/*
 * Lists category names in a RecyclerView with one item_category row each. A tap navigates from the
 * category screen to the product screen, passing that row's categoryId in a bundle under
 * CATEGORY_ID.
 */
package com.draroria.cars.pages.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.draroria.cars.R
import com.draroria.cars.data.models.response.CategoryItem
import com.draroria.cars.helper.CATEGORY_ID

/**
 * Category names. Tapping one opens the product list for that category.
 */
class CategoryAdapter(
    private val activity: FragmentActivity,
    private val dataList: List<CategoryItem>
) : RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_category, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null name shows as blank rather than "null".
        holder.name.text = dataList[position].categoryName ?: ""
        // The listener uses the position captured at bind time to pick the category id.
        holder.mView.setOnClickListener {
            // ProductFragment reads the category id under CATEGORY_ID ("product_id").
            Navigation.findNavController(it).navigate(
                R.id.action_categoryFragment_to_productFragment,
                bundleOf(CATEGORY_ID to dataList[position].categoryId)
            )
        }
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val name: TextView = v.findViewById(R.id.name)
        val mView: View = v
    }
}
