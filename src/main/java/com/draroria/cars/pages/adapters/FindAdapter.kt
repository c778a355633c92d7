/*
 * Binds a list of products to rows of a RecyclerView, showing each product's price, title, rating,
 * image, wishlist heart and cart quantity. Taps call HomeVM cart and wishlist methods, and the
 * returned LiveData is observed with the activity as lifecycle owner. The row changes only when a
 * reply reports SUCCESS, except the plus and minus handlers, which change the count before the
 * request is sent. The row itself holds the cart state: the count TextView holds the current
 * quantity, and the add button's label tells whether the product is in the cart.
 */
package com.draroria.cars.pages.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView

import com.draroria.cars.R
import com.draroria.cars.data.models.request.Input
import com.draroria.cars.data.models.response.LatestProductItem
import com.draroria.cars.helper.AppPreference
import com.draroria.cars.helper.Helper
import com.draroria.cars.helper.SUCCESS
import com.draroria.cars.helper.printT
import com.draroria.cars.vm.HomeVM
import com.bumptech.glide.Glide

class FindAdapter(
    var activity: FragmentActivity,
    private var dataList: List<LatestProductItem?>? = null,
    private var homeVM: HomeVM
) : RecyclerView.Adapter<FindAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_product, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val name: TextView = v.findViewById(R.id.product_name)
        val image: ImageView = v.findViewById(R.id.imageView6)
        val price: TextView = v.findViewById(R.id.textView7)
        val like: ImageView = v.findViewById(R.id.imageView7)
        val quantityLayout: ConstraintLayout = v.findViewById(R.id.quantityLayout)
        val add: ImageView = v.findViewById(R.id.plus)
        val addButton: Button = v.findViewById(R.id.addButton)
        val remove: ImageView = v.findViewById(R.id.remove)
        val count: TextView = v.findViewById(R.id.count)
        val ratingBar: RatingBar = v.findViewById(R.id.ratingBar)

        /**
         * This runs once, when a holder is created, so a recycled holder keeps the heart
         * visibility from the "login" flag as it was read then.
         */
        init {
            if (!AppPreference.getInstance().readBoolean("login"))
                like.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return dataList?.size ?: 0
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The item is forced non-null here and in every handler below. Its rating is forced too,
        // so an item with a null rating throws during binding.
        holder.price.text = "Rs.${dataList!![position]!!.price}"
        holder.name.text = dataList!![position]!!.title?.capitalize()
        holder.ratingBar.rating = dataList!![position]!!.rating!!.toFloat()
        Glide.with(activity)
            .load(dataList!![position]!!.path)
            .into(holder.image)
        // The cart quantity is compared as text. For example, "3" shows the quantity controls with
        // count 3 and the remove label. "0" hides them and resets the count to "1", so a later tap
        // on plus starts counting from 1.
        if (dataList!![holder.adapterPosition]!!.cartQty != "0") {
            holder.count.text = dataList!![holder.adapterPosition]!!.cartQty.toString()
            holder.addButton.text = activity.getString(R.string.remove_cart)
            holder.quantityLayout.visibility = View.VISIBLE
        } else {
            holder.quantityLayout.visibility = View.GONE
            holder.addButton.text = activity.getString(R.string.add_to_cart)
            holder.count.text = "1"
        }
        if (dataList!![position]!!.fav!!)
            holder.like.setImageResource(R.drawable.ic_heart_select)
        else
            holder.like.setImageResource(R.drawable.ic_heart)

        // The fav flag is flipped on the list item itself, so a later rebind shows the new heart.
        // The change is then sent to the server. The flag is not changed back if that request
        // fails.
        holder.like.setOnClickListener {
            if (!dataList!![position]!!.fav!!) {
                dataList!![position]!!.fav = true
                holder.like.setImageResource(R.drawable.ic_heart_select)
                updateWishList(dataList!![position]!!.productId, true)
            } else {
                dataList!![position]!!.fav = false
                holder.like.setImageResource(R.drawable.ic_heart)
                updateWishList(dataList!![position]!!.productId, false)
            }
        }
        // Any exception thrown while navigating is caught and ignored, so a tap that cannot
        // navigate has no effect.
        holder.image.setOnClickListener {
            try {
                Navigation.findNavController(it)
                    .navigate(R.id.action_findFragment_to_productDetailsFragment, bundleOf("product_id" to dataList!![position]!!.productId))
            } catch (e: Exception) {

            }

        }
        // The button's current label decides the action. If it reads the remove text, the product
        // is taken out of the cart; otherwise it is added with quantity "1". Each tap attaches a
        // new observer to the returned LiveData.
        holder.addButton.setOnClickListener {
            if (holder.addButton.text == activity.getString(R.string.remove_cart)) {
                homeVM.removeCart(
                    Input(
                        productId = dataList!![holder.adapterPosition]?.productId
                    )
                ).observe(activity, Observer {
                    if (it?.status == SUCCESS) {
                        holder.quantityLayout.visibility = View.GONE
                        holder.addButton.text = activity.getString(R.string.add_to_cart)
                        holder.count.text = "1"
                    }
                })
            } else {
                homeVM.updateCart(
                    Input(
                        productId = dataList!![holder.adapterPosition]?.productId,
                        quantity = "1",
                        id = AppPreference.getInstance().getUser().userId
                    )
                ).observe(activity, Observer {
                    if (it?.status == SUCCESS) {
                        holder.addButton.text = activity.getString(R.string.remove_cart)
                        holder.quantityLayout.visibility = View.VISIBLE
                    }
                })
            }
        }
        // The count is raised before the request is sent. For example, "2" becomes "3" and
        // quantity "3" is sent; on failure it goes back to "2" and the reply's message is shown.
        // The remove label and the quantity controls are shown at once, without waiting for the
        // reply.
        holder.add.setOnClickListener {
            holder.count.text = ((holder.count.text.toString().toInt()) + 1).toString()
            homeVM.updateCart(
                Input(
                    productId = dataList!![holder.adapterPosition]?.productId,
                    quantity = holder.count.text.toString(),
                    id = AppPreference.getInstance().getUser().userId
                )
            ).observe(activity, Observer {
                if (it?.status != SUCCESS) {
                    // Undo the increment when the update fails
                    holder.count.text = ((holder.count.text.toString().toInt()) - 1).toString()
                    Helper.printT(activity, it!!.message!!)
                }

            })
            holder.addButton.text = activity.getString(R.string.remove_cart)
            holder.quantityLayout.visibility = View.VISIBLE
        }
        holder.remove.setOnClickListener {
            // At a count of 1 or less, minus removes the product from the cart instead of sending
            // a quantity of 0. On success the row returns to the add state with the count reset to
            // "1".
            if (holder.count.text.toString().toInt() <= 1) {
                homeVM.removeCart(
                    Input(
                        productId = dataList!![holder.adapterPosition]?.productId
                    )
                ).observe(activity, Observer {
                    if (it?.status == SUCCESS) {
                        holder.quantityLayout.visibility = View.GONE
                        holder.addButton.text = activity.getString(R.string.add_to_cart)
                        holder.count.text = "1"
                    } else {
                        Helper.printT(activity, it!!.message!!)
                    }
                })

            } else {
                // Above 1, the count drops first, for example from 3 to 2, and "2" is sent. On
                // failure only the message is shown, and the lowered count stays.
                holder.count.text = ((holder.count.text.toString().toInt()) - 1).toString()
                homeVM.updateCart(
                    Input(
                        productId = dataList!![holder.adapterPosition]?.productId,
                        quantity = holder.count.text.toString(),
                        id = AppPreference.getInstance().getUser().userId
                    )
                ).observe(activity, Observer {
                    if (it?.status != SUCCESS)
                        Helper.printT(activity, it!!.message!!)
                })
            }
        }
    }

    /**
     * A true add puts the product on the wishlist and false takes it off. Either way the reply's
     * message is shown.
     */
    private fun updateWishList(productId: String?, add: Boolean) {
        // Both branches observe the reply with the activity as lifecycle owner, and both take the
        // reply and its message as non-null.
        if (add)
            homeVM.addWishList(
                Input(
                    productId = productId
                )
            ).observe(activity, Observer {
                printT(activity, it!!.message!!)
            })
        else
            homeVM.removeWishList(
                Input(
                    productId = productId
                )
            ).observe(activity, Observer {
                printT(activity, it!!.message!!)
            })
    }
}
