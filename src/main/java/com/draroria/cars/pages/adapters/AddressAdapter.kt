package com.draroria.cars.pages.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRadioButton
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.draroria.cars.R
import com.draroria.cars.data.models.response.ShippingAddressItem

/**
 * Lists shipping addresses with one radio button each. getAddress returns the address the user
 * picked.
 */
class AddressAdapter(
    private val activity: FragmentActivity,
        private val dataList: List<ShippingAddressItem?>
    ) : RecyclerView.Adapter<AddressAdapter.ViewHolder>() {
    /**
     * Starts at 0, so getAddress returns the first address, shown checked, until another is
     * checked.
     */
    var checkPosition = 0
    /**
     * Holder of the row checked last, kept so it can be unchecked when another row is checked.
     */
    var mholder: ViewHolder? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_address, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name.text = dataList[position]!!.name
        holder.address.text = dataList[position]!!.address
        holder.mobile.text = dataList[position]!!.mobile
        // A recycled row shows this address's own state; the old listener is dropped first so
        // setting it reports nothing.
        holder.radioButton.setOnCheckedChangeListener(null)
        holder.radioButton.isChecked = position == checkPosition
        if (position == checkPosition) mholder = holder
        // Only one address can stay selected: unchecks the previously checked row
        holder.radioButton.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                if (mholder != null) {
                    // Checking the same row again only refreshes the stored position.
                    if (mholder == holder) {
                        mholder = holder
                        checkPosition = holder.adapterPosition
                    } else {
                        // This fires the old row's listener with isChecked false, which the
                        // listener ignores.
                        mholder!!.radioButton.isChecked = false
                        mholder = holder
                        checkPosition = holder.adapterPosition
                    }
                } else {
                    mholder = holder
                    checkPosition = holder.adapterPosition
                }
            }

        }


    }


    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val name: TextView = v.findViewById(R.id.textView15)
        val address: TextView = v.findViewById(R.id.textView14)
        val mobile: TextView = v.findViewById(R.id.textView24)
        val type: TextView = v.findViewById(R.id.textView25)
        val radioButton: AppCompatRadioButton = v.findViewById(R.id.radioButton)
    }

    /**
     * The list allows null items, so the result can be null; an empty list gives null too.
     */
    val address: ShippingAddressItem?
        get() = dataList.getOrNull(checkPosition)
}
