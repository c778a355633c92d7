/*
 * The filter dialog's section list keeps its selection as a single index. A tap redraws only the
 * old and the new rows, and each row's background is chosen from that index during binding.
 */
package com.draroria.cars.pages.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.draroria.cars.helper.FilterItemSelectLisener

/**
 * The filter dialog's side list of section titles. Tapping a title marks it and reports it to
 * the listener, which shows that section's panel. The first title starts marked.
 */
class FilterAdapter(
    private val activity: FragmentActivity,
    private val list: ArrayList<String>,
    private val listener: FilterItemSelectLisener
) : RecyclerView.Adapter<FilterAdapter.ViewHolder>() {

    /**
     * Index of the marked title. It starts at 0, so the first title is marked before any tap.
     */
    private var selected = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.title.text = list[position]
        holder.title.setTextColor(Color.parseColor("#212121"))
        holder.mView.setBackgroundColor(Color.parseColor(if (position == selected) "#FFFFFF" else "#F5F5F5"))
        holder.mView.setOnClickListener {
            val old = selected
            // adapterPosition is read at tap time, so it stays correct if rows moved since
            // binding.
            selected = holder.adapterPosition
            // Both rows are rebound so the old one loses its mark and the new one gains it; e.g.
            // going from 0 to 2 refreshes rows 0 and 2. Tapping the marked row again refreshes it
            // twice and reports it again.
            notifyItemChanged(old)
            notifyItemChanged(selected)
            listener.itemSelect(list[selected])
        }
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val title: TextView = v.findViewById(android.R.id.text1)
        val mView: View = v
    }
}
