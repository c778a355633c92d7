/*
 * A generic check-box adapter for the filter dialog, with four subclasses for brands,
 * manufacturers, vehicle models and years. The subclasses differ only in which item fields they
 * read and write. Each row binds a box to one item through the four lambdas. The checked state
 * lives on the items themselves, so it survives rebinding and selectedValue reads it back from
 * there.
 */
package com.draroria.cars.pages.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.draroria.cars.R
import com.draroria.cars.data.models.response.BrandsItem
import com.draroria.cars.data.models.response.ManufacturersItem
import com.draroria.cars.data.models.response.VehicleModelItem
import com.draroria.cars.data.models.response.VehicleYearItem

/**
 * A list of check boxes for one filter section. Checking a row sets its item's `checked` flag.
 * [selectedValue] is the ids of the checked items, each followed by a comma ("2,5,"), or "" when
 * none is checked. A null list shows no rows.
 */
abstract class FilterCheckAdapter<T>(
    private val activity: FragmentActivity,
    private val dataList: List<T>?,
    private val label: (T) -> String?,
    private val id: (T) -> String?,
    private val isChecked: (T) -> Boolean,
    private val setChecked: (T, Boolean) -> Unit
) : RecyclerView.Adapter<FilterCheckAdapter.ViewHolder>() {

    /**
     * This is rebuilt from the items' flags on every read; e.g. items with ids 2, 3 and 5, where 2
     * and 5 are checked, give "2,5,".
     */
    val selectedValue: String?
        get() = dataList.orEmpty().filter(isChecked).joinToString("") { "${id(it)}," }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_filter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = dataList?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The !! holds because getItemCount is 0 for a null list, so no row is ever bound then.
        val item = dataList!![position]
        // The old listener is removed first, so setting the recycled box's state reports nothing.
        holder.check.setOnCheckedChangeListener(null)
        holder.check.text = label(item) ?: ""
        holder.check.isChecked = isChecked(item)
        // The new listener closes over this row's item, so a tap writes to the item now shown
        // rather than one from an earlier bind.
        holder.check.setOnCheckedChangeListener { _, checked -> setChecked(item, checked) }
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val check: CheckBox = v.findViewById(R.id.check)
    }
}

/**
 * Brand rows show the name and report brandId; a null checked flag counts as unchecked, as in
 * every subclass.
 */
class FilterBarndAdapter(activity: FragmentActivity, list: List<BrandsItem>?) :
    FilterCheckAdapter<BrandsItem>(activity, list, { it.name }, { it.brandId },
        { it.checked == true }, { item, checked -> item.checked = checked })

/**
 * Unlike the other three subclasses, this one takes a non-null list.
 */
class FilterManufactorAdapter(activity: FragmentActivity, list: List<ManufacturersItem>) :
    FilterCheckAdapter<ManufacturersItem>(activity, list, { it.manufacturerName }, { it.manufacturerId },
        { it.checked == true }, { item, checked -> item.checked = checked })

/**
 * Model rows show the name and report vehicleModelId.
 */
class FilterModelAdapter(activity: FragmentActivity, list: List<VehicleModelItem>?) :
    FilterCheckAdapter<VehicleModelItem>(activity, list, { it.name }, { it.vehicleModelId },
        { it.checked == true }, { item, checked -> item.checked = checked })

/**
 * Year rows show the year text and report yearId.
 */
class FilterYearAdapter(activity: FragmentActivity, list: List<VehicleYearItem>?) :
    FilterCheckAdapter<VehicleYearItem>(activity, list, { it.year }, { it.yearId },
        { it.checked == true }, { item, checked -> item.checked = checked })
