package com.draroria.cars.pages.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.fragment.app.FragmentActivity

/**
 * Rows of a ListPopupWindow shown under a form field. A tap on a row hands its text and the
 * field it was opened for to the listener.
 */
class SpinnerListAdapter(
    private val activity: FragmentActivity,
    private val list: List<String>,
    private val anchor: View,
    private val listener: SpinnerListItemClickLisener
) : BaseAdapter() {

    override fun getCount(): Int = list.size

    override fun getItem(position: Int): Any = list[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView
            ?: LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false)
        val text = view.findViewById<TextView>(android.R.id.text1)
        text.text = list[position]
        text.setTextColor(0xFF212121.toInt())
        view.setOnClickListener { listener.itemClicked(list[position], anchor) }
        return view
    }

    interface SpinnerListItemClickLisener {
        fun itemClicked(selectedData: String, anchor: View)
    }
}
