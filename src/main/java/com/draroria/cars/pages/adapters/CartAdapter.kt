/*
 * Shows the cart as a list whose rows let the user open a product, remove it or change its
 * quantity. Each row is bound from the shared dataList, and its buttons call removeCart or
 * updateCart on OrderVM. The results are observed with the activity as lifecycle owner. On
 * success, the callbacks edit dataList in place, notify the adapter and call findPrice, which
 * sends the new total to the listener. A quantity change appears in the count button at once and
 * is undone if the reply's status is not SUCCESS.
 */
package com.draroria.cars.pages.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.draroria.cars.R
import com.draroria.cars.data.models.request.Input
import com.draroria.cars.data.models.response.CartListItem
import com.draroria.cars.data.models.response.Model
import com.draroria.cars.helper.AppPreference
import com.draroria.cars.helper.Helper
import com.draroria.cars.helper.SUCCESS
import com.draroria.cars.vm.OrderVM
import com.bumptech.glide.Glide

/**
 * dataList is the one source for rows and totals; the click callbacks remove from it and update
 * its items' qty, so any list the caller shares here changes too.
 */
class CartAdapter(
        var activity: FragmentActivity,
        var dataList: ArrayList<CartListItem>?,
        var vModel: OrderVM,
        var listener: CartPriceLisener?
) : RecyclerView.Adapter<CartAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(activity).inflate(R.layout.item_cart, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list shows an empty cart instead of failing.
        return dataList?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The count button's text starts as the stored qty and then holds the quantity sent with
        // each update.
        holder.count.text = "${dataList!![holder.adapterPosition]!!.qty}"
        holder.price.text = "Rs.${dataList!![position]!!.price}"
        holder.name.text = dataList!![position]!!.name

        Glide.with(activity)
                .load(dataList!![position]!!.image)
                .into(holder.image)

        holder.image.setOnClickListener {
            // The product id is read at click time, so the row's current item is opened even after
            // earlier rows were removed.
            Navigation.findNavController(it).navigate(R.id.action_cartFragment2_to_productDetailsFragment, bundleOf("product_id" to dataList!![holder.adapterPosition]!!.id))
        }
        holder.remove.setOnClickListener {
            val item = dataList!![holder.adapterPosition]
            vModel.removeCart(Input(
                    productId = item?.id
            )).observe(activity, { model: Model? ->
                // The item's row is looked up when the reply arrives, because earlier removals
                // shift the rows; a second reply for a row already removed finds none.
                val at = dataList!!.indexOf(item)
                if (model?.status == SUCCESS && at >= 0) {
                    dataList!!.removeAt(at)
                    notifyItemRemoved(at)
                    findPrice()
                }
            })
        }

        holder.addItem.setOnClickListener {
            // The count changes before the server replies: "2" shows "3" at once and "3" is sent
            // as the quantity; a failed reply sets it back to "2".
            holder.count.text = "${holder.count.text.toString().toInt() + 1}"
            val item = dataList!![holder.adapterPosition]
            vModel.updateCart(Input(
                    productId = item?.id,
                    id = AppPreference.getInstance().getUser().userId,
                    quantity = holder.count.text.toString()
            )).observe(activity, {
                if (it?.status != SUCCESS) {
                    // undo the optimistic increment
                    holder.count.text = "${holder.count.text.toString().toInt() - 1}"
                    Helper.printT(activity, it!!.message!!)
                } else {
                    // qty is stored only on success, so findPrice never counts a change the server
                    // rejected.
                    item!!.qty = holder.count.text.toString()
                    findPrice()
                }
            })
        }
        holder.removeItem.setOnClickListener {
            val count = holder.count.text.toString().toInt()
            // the last unit removes the whole item from the cart
            if (count <= 1) {
                val item = dataList!![holder.adapterPosition]
                vModel.removeCart(Input(
                        productId = item?.id))
                        .observe(activity, {
                            val at = dataList!!.indexOf(item)
                            if (it?.status != SUCCESS) {
                                Helper.printT(activity, it!!.message!!)
                            } else if (at >= 0) {
                                dataList!!.removeAt(at)
                                notifyItemRemoved(at)
                                findPrice()
                            }
                        })
            } else {
                // With a count of 3, "2" is shown and sent; with 1 or less, the other branch
                // removes the whole item instead.
                holder.count.text = "${holder.count.text.toString().toInt() - 1}"
                val item = dataList!![holder.adapterPosition]
                vModel.updateCart(Input(
                        productId = item?.id,
                        id = AppPreference.getInstance().getUser().userId,
                        quantity = holder.count.text.toString()
                )).observe(activity, {
                    if (it?.status != SUCCESS) {
                        // undo the optimistic decrement
                        holder.count.text = "${holder.count.text.toString().toInt() + 1}"
                        Helper.printT(activity, it!!.message!!)
                    } else {
                        // The decrement is kept in the model only after the server accepts it.
                        item!!.qty = holder.count.text.toString()
                        findPrice()
                    }
                })
            }
        }
    }

    fun findPrice() {
        // The total is rebuilt from every item each time, not adjusted by the change, so it always
        // matches dataList.
        var total = 0.0
        dataList?.let {
            for (item in it) {
                // Price and qty are strings parsed as floats, e.g. price "250" with qty "2" adds
                // 500.0.
                total +=( item!!.price!!.toFloat() * item.qty!!.toFloat())
            }
        }
        // The listener receives the Double's text form, such as "500.0", and formats it itself.
        listener?.priceChanged(total.toString())
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding does not search the
     * layout again.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val name: TextView = v.findViewById(R.id.product_name)
        val price: TextView = v.findViewById(R.id.textView7)
        val image: ImageView = v.findViewById(R.id.imageView6)
        val removeItem: TextView = v.findViewById(R.id.removeItem)
        val addItem: TextView = v.findViewById(R.id.textView29)
        val remove: Button = v.findViewById(R.id.add)
        val count: Button = v.findViewById(R.id.button5)

    }

    /**
     * Implemented by the screen that shows the cart total; called after every successful change.
     */
    interface CartPriceLisener {
        fun priceChanged(price: String)
    }
}
