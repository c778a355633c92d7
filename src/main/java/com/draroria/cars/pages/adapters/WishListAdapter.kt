/*
 * Shows the user's wishlist in a RecyclerView and lets each row change the cart and the wishlist
 * through HomeVM. onCreateViewHolder inflates the item_wish row, and onBindViewHolder fills price,
 * title and image from dataList and wires click listeners. Those listeners call HomeVM and observe
 * the returned LiveData with the activity as lifecycle owner. Each row's count text acts as the
 * working quantity: handlers read it, send it, and copy it into the item's cartQty on success. The
 * shared dataList is changed in place, and errorLayout is shown once the list is empty.
 */
package com.draroria.cars.pages.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.draroria.cars.R
import com.draroria.cars.data.models.request.Input
import com.draroria.cars.data.models.response.WishlistItem
import com.draroria.cars.helper.AppPreference
import com.draroria.cars.helper.Helper
import com.draroria.cars.helper.SUCCESS
import com.draroria.cars.helper.printT
import com.draroria.cars.vm.HomeVM
import com.bumptech.glide.Glide

class WishListAdapter(
    var activity: FragmentActivity,
    private var homeVM: HomeVM,
    private var dataList: ArrayList<WishlistItem>? = null,
    private var errorLayout: ConstraintLayout
) : RecyclerView.Adapter<WishListAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(activity).inflate(R.layout.item_wish, parent, false)
        return ViewHolder(view)
    }

    /**
     * A null dataList counts as empty, so onBindViewHolder and its non-null assertions on dataList
     * are never reached in that case.
     */
    override fun getItemCount(): Int = dataList?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.price.text = "Rs." + dataList!![position].price
        holder.name.text = dataList!![position].title
        Glide.with(activity).load(dataList!![position].path).into(holder.image)

        // Both branches set the count, label and visibility because holders are recycled, and one
        // branch alone would leave another product's quantity on the row. A cartQty of "3" shows
        // the quantity controls with count "3" and the remove_cart label; only the exact string
        // "0" takes the else branch.
        if (dataList!![holder.adapterPosition].cartQty != "0") {
            holder.count.text = dataList!![holder.adapterPosition].cartQty.toString()
            holder.addButton.text = activity.getString(R.string.remove_cart)
            holder.quantityLayout.visibility = View.VISIBLE
        } else {
            holder.quantityLayout.visibility = View.GONE
            holder.addButton.text = activity.getString(R.string.add_to_cart)
            holder.count.text = "1"
        }
        // Any exception from finding the controller or navigating is caught and ignored, so the
        // tap then does nothing.
        holder.image.setOnClickListener {
            try {
                Navigation.findNavController(it)
                    .navigate(
                        R.id.action_favoriteFragment_to_productDetailsFragment,
                        bundleOf("product_id" to dataList!![holder.adapterPosition].productId)
                    )

            } catch (e: Exception) {
            }
        }
        // The request is built before the row is removed, so it reads the productId of the tapped
        // item before positions shift.
        holder.fav.setOnClickListener {
            try {
                homeVM.removeWishList(
                    Input(
                        productId = dataList!![holder.adapterPosition].productId
                    )
                )
                    .observe(activity, Observer {
                        printT(activity, it!!.message!!)
                    })



            } catch (e: Exception) {
            }
            // The row leaves the list at once, without waiting for the server response, whose
            // message is only shown as a toast-style print.
            dataList!!.removeAt(holder.adapterPosition)
            notifyItemRemoved(holder.adapterPosition)
            if (itemCount == 0) {
                errorLayout.visibility = View.VISIBLE
            }
        }
        holder.addButton.setOnClickListener {
            if (Helper.isUserIsLogined(activity)) {
                // The button label doubles as the row's cart state, so it decides between removing
                // the item and adding it with quantity one.
                val isRemoveCart = holder.addButton.text == activity.getString(R.string.remove_cart)
                val item = dataList!![holder.adapterPosition]
                if (isRemoveCart) {
                    homeVM.removeCart(Input(productId = item.productId))
                        .observe(activity, Observer {
                            if (it?.status == SUCCESS) {
                                holder.quantityLayout.visibility = View.GONE
                                holder.addButton.text = activity.getString(R.string.add_to_cart)
                                holder.count.text = "1"
                                item.cartQty = "0"
                            }
                        })
                } else {
                    // Adding always sends quantity "1" with the stored user's id, and only a
                    // SUCCESS status switches the row to the quantity controls.
                    homeVM.updateCart(
                        Input(
                            productId = item.productId,
                            quantity = "1",
                            id = AppPreference.getInstance().getUser().userId
                        )
                    ).observe(activity, Observer {
                        if (it?.status == SUCCESS) {
                            holder.addButton.text = activity.getString(R.string.remove_cart)
                            holder.quantityLayout.visibility = View.VISIBLE
                            item.cartQty = "1"
                        }
                    })
                }
            }
        }

        holder.add.setOnClickListener {
            if (Helper.isUserIsLogined(activity)) {
                // The count is raised before the request: "2" becomes "3" and "3" is sent. On
                // success cartQty becomes "3"; otherwise the count drops back to "2" and the
                // server message is printed.
                holder.count.text = (holder.count.text.toString().toInt() + 1).toString()
                val item = dataList!![holder.adapterPosition]
                homeVM.updateCart(
                    Input(
                        productId = item.productId,
                        quantity = holder.count.text.toString(),
                        id = AppPreference.getInstance().getUser().userId
                    )
                ).observe(activity, Observer {
                    if (it?.status == SUCCESS) {
                        item.cartQty = holder.count.text.toString()
                    } else {
                        holder.count.text = (holder.count.text.toString().toInt() - 1).toString()
                        Helper.printT(activity, it!!.message!!)
                    }

                })

                // These two lines run right after the request is sent, so the controls show even
                // before the response arrives.
                holder.addButton.text = activity.getString(R.string.remove_cart)
                holder.quantityLayout.visibility = View.VISIBLE
            }
        }
        holder.remove.setOnClickListener {
            // The current count, not cartQty, decides the action, since the count is what the user
            // sees and has changed.
            val quantity = holder.count.text.toString().toInt()
            val item = dataList!![holder.adapterPosition]
            // At a count of one, lowering further removes the product from the cart instead of
            // sending a quantity of zero, and the row resets to the add_to_cart state.
            if (quantity <= 1) {
                homeVM.removeCart(Input(productId = item.productId))
                    .observe(activity, Observer {
                        if (it?.status == SUCCESS) {
                            holder.quantityLayout.visibility = View.GONE
                            holder.addButton.text = activity.getString(R.string.add_to_cart)
                            holder.count.text = "1"
                            item.cartQty = "0"
                        } else {
                            Helper.printT(activity, it!!.message!!)
                        }
                    })
            } else {
                // Lowered before the request, and restored if it fails.
                holder.count.text = (holder.count.text.toString().toInt() - 1).toString()
                // With a count of "3", "2" is sent; on success cartQty becomes "2", and on failure
                // the count goes back to "3" with the server message printed.
                homeVM.updateCart(
                    Input(
                        productId = item.productId,
                        quantity = holder.count.text.toString(),
                        id = AppPreference.getInstance().getUser().userId
                    )
                ).observe(activity, Observer {
                    if (it?.status == SUCCESS) {
                        item.cartQty = holder.count.text.toString()
                        if (itemCount == 0) errorLayout.visibility = View.VISIBLE

                    } else {
                        holder.count.text = (holder.count.text.toString().toInt() + 1).toString()
                        Helper.printT(activity, it!!.message!!)
                    }

                })
            }

        }
    }


    /**
     * Looks up each row's views once when the row is inflated, so binding and click handlers reuse
     * these references instead of searching the view tree again.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val name = v.findViewById<TextView>(R.id.product_name)
        val image = v.findViewById<ImageView>(R.id.imageView6)
        val fav = v.findViewById<ImageView>(R.id.imageView7)
        val price = v.findViewById<TextView>(R.id.textView7)
        val quantityLayout = v.findViewById<ConstraintLayout>(R.id.quantityLayout)
        val add = v.findViewById<TextView>(R.id.textView29)
        val addButton = v.findViewById<Button>(R.id.add)
        val remove = v.findViewById<TextView>(R.id.textView36)
        val count = v.findViewById<TextView>(R.id.button5)
    }
}
