/*
 * Shows orders in a RecyclerView, one item_order row per OrderlistItem, filling the name, price,
 * order id and delivery status text and loading the item's path into the image with Glide tied to
 * the activity. Tapping a row's image opens the product details destination, passing that order's
 * productId under "product_id". The adapter reads the list only by position and never changes it.
 */
package com.draroria.cars.adapters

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
import com.draroria.cars.data.models.response.OrderlistItem
import com.bumptech.glide.Glide

class MyorderAdapter(private val activity: FragmentActivity, private var orderlist: List<OrderlistItem>) : RecyclerView.Adapter<MyorderAdapter.ViewHolder>() {
    /**
     * Looks up each row's views once, when the row is created, so binding recycled rows needs no
     * further view searches.
     */
    class ViewHolder(v: View): RecyclerView.ViewHolder(v) {
        val name= v.findViewById<TextView>(R.id.product_name)
        val price= v.findViewById<TextView>(R.id.textView7)
        val image= v.findViewById<ImageView>(R.id.imageView6)
        val orderId= v.findViewById<TextView>(R.id.textView33)
        val date= v.findViewById<TextView>(R.id.textView34)
        val status= v.findViewById<TextView>(R.id.textView26)


    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself; parent
        // is still passed so the row's layout params are built for it.
        val view=LayoutInflater.from(activity).inflate(R.layout.item_order, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount()=orderlist.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name.text= orderlist[position].name
        holder.price.text= orderlist[position].price.toString()
        holder.orderId.text= "#" + orderlist[position].orderId.toString()
        holder.orderId.text= orderlist[position].orderId.toString()
        holder.status.text= orderlist[position].del_status.toString()
        Glide.with(activity).load(orderlist[position].path).into(holder.image)

        holder.image.setOnClickListener {
            try {
                // findNavController searches up from the tapped view and throws
                // IllegalStateException if no NavController is found.
                Navigation.findNavController(it).navigate(
                    R.id.action_myorderFragment_to_productDetailsFragment,
                    bundleOf("product_id" to orderlist[position].productId )
                )
            } catch (e: Exception) {
                // navigation failures are ignored
            }
        }
    }
}
