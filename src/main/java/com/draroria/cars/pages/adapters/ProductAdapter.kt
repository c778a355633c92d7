/*
 * Binds a list of product items into product cards: price, title, rating, image, a wishlist heart
 * and add, plus and minus cart controls. onBindViewHolder fills each card from its list entry and
 * attaches click listeners. Wishlist taps go through updateWishList, and cart taps call HomeVM
 * removeCart or updateCart and observe the returned LiveData with the activity as lifecycle owner.
 * On a successful reply the handlers change the card's views and the item's cartQty, so a later
 * rebind shows the same cart state. addList appends or replaces entries and tells the RecyclerView
 * what changed.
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
import com.draroria.cars.data.models.response.Model
import com.draroria.cars.helper.AppPreference
import com.draroria.cars.helper.Helper
import com.draroria.cars.helper.SUCCESS
import com.draroria.cars.helper.printT
import com.draroria.cars.vm.HomeVM
import com.bumptech.glide.Glide

/**
 * The activity is the inflater context, the Glide context, the source of the button label strings
 * and the lifecycle owner for every LiveData observed here. The list may be null, and getItemCount
 * then reports zero items.
 */
class ProductAdapter(
    var activity: FragmentActivity,
    private var dataList: ArrayList<LatestProductItem>? = null,
    private var homeVM: HomeVM,
) :
    RecyclerView.Adapter<ProductAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val inflater = LayoutInflater.from(activity)
        // attachToRoot is false so the parent's layout params apply while RecyclerView attaches
        // the view itself.
        val view = inflater.inflate(R.layout.item_product, parent, false)
        return ViewHolder(view)

    }

    override fun getItemCount(): Int {
        return dataList?.size?:0
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // For example, a price of "250" shows as "Rs.250".
        holder.price.text = "Rs." + dataList!![position].price
        holder.name.text = dataList!![position].title?.capitalize()
        // The rating is converted to a float because RatingBar takes a Float.
        holder.ratingBar.rating = dataList!![position].rating!!.toFloat()
        Glide.with(activity)
            .load(dataList!![position].path)
            .into(holder.image)

        // Cart state is read from cartQty as text, and "0" means not in the cart. For example, "3"
        // shows count 3, the remove label and the quantity controls.
        if (dataList!![holder.adapterPosition].cartQty != "0"){

            holder.count.text = dataList!![holder.adapterPosition].cartQty.toString()
            holder.addButton.text = activity.getString(R.string.remove_cart)
            holder.quantityLayout.visibility = View.VISIBLE
        } else {
            // Holders are recycled, so the not-in-cart branch resets the label and the count to
            // "1". Otherwise a card would keep the values of the item it showed before.
            holder.quantityLayout.visibility = View.GONE
            holder.addButton.text = activity.getString(R.string.add_to_cart)
            holder.count.text = "1"
        }
        if (dataList!![position].fav!!) {

            holder.like.setImageResource(R.drawable.ic_heart_select)
        } else {

            holder.like.setImageResource(R.drawable.ic_heart)
        }


        // The listeners capture the position given to this bind call. The cart handlers take the
        // item at holder.adapterPosition when tapped, and their replies update that item.
        holder.like.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The flag and the icon flip at once, before the server call. The reply only shows
                // its message and does not undo the change.
                if (!dataList!![position].fav!!) {

                    dataList!![position].fav = true
                    holder.like.setImageResource(R.drawable.ic_heart_select)
                    updateWishList(dataList!![position].productId, true)

                } else {

                    dataList!![position].fav = false
                    holder.like.setImageResource(R.drawable.ic_heart)
                    updateWishList(dataList!![position].productId, false)

                }

            }

        })

        holder.image.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Any exception thrown while navigating is caught and ignored, so the tap then
                // does nothing.
                try {
                    Navigation.findNavController(view).navigate(
                        R.id.action_productFragment_to_productDetailsFragment,
                        bundleOf("product_id" to dataList!![position].productId)
                    )
                } catch (e: Exception) {
                }
            }
        })


        holder.addButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // Cart actions run only for a logged-in user. Otherwise the tap has no effect.
                if (Helper.isUserIsLogined(activity)) {
                    val item = dataList!![holder.adapterPosition]
                    // The action is chosen by comparing the button's current label with the
                    // remove_cart string, not by reading cartQty.
                    if (holder.addButton.text == activity.getString(R.string.remove_cart)) {
                        // Each tap observes a new LiveData from the view model. Its observer stays
                        // registered for the activity's lifecycle, not the holder's.
                        homeVM.removeCart(
                            Input(
                                productId = item.productId
                            )
                        ).observe(activity, object : Observer<Model> {
                            @SuppressLint("SetTextI18n")
                            override fun onChanged(t: Model?) {
                                if (t != null) {
                                    if (t.status != null && t.status == SUCCESS) {
                                        holder.quantityLayout.visibility = View.GONE
                                        holder.addButton.text = activity.getString(R.string.add_to_cart)
                                        holder.count.text = "1"
                                        // A later rebind shows the item out of the cart.
                                        item.cartQty = "0"

                                    }

                                }
                            }

                        })
                    } else {

                        // Adding to the cart sends quantity "1" with the stored user's id. The
                        // views change only when the reply reports SUCCESS.
                        homeVM.updateCart(
                            Input(
                                productId = item.productId,
                                quantity = "1",
                                id = AppPreference.getInstance().getUser().userId
                            )
                        ).observe(activity, object : Observer<Model> {
                            override fun onChanged(t: Model?) {
                                if (t != null) {
                                    if (t.status != null && t.status == SUCCESS) {
                                        holder.addButton.text = activity.getString(R.string.remove_cart)
                                        holder.quantityLayout.visibility = View.VISIBLE
                                        item.cartQty = "1"

                                    }

                                }
                            }

                        })

                    }
                }

            }
        })

        holder.add.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                if (Helper.isUserIsLogined(activity)) {
                    // The count goes up before the request, so the request carries the new value.
                    // For example, "2" becomes "3" and quantity "3" is sent. On failure the
                    // observer subtracts one and shows the reply's message.
                    holder.count.text = (holder.count.text.toString().toInt() + 1).toString()
                    val item = dataList!![holder.adapterPosition]

                    homeVM.updateCart(
                        Input(
                            productId = item.productId,
                            quantity = holder.count.text.toString(),
                            id = AppPreference.getInstance().getUser().userId
                        )
                    ).observe(activity, object : Observer<Model> {
                        override fun onChanged(t: Model?) {
                            if (t?.status == SUCCESS) {
                                item.cartQty = holder.count.text.toString()
                            } else {
                                holder.count.text = (holder.count.text.toString().toInt() - 1).toString()
                                Helper.printT(activity, t!!.message!!)
                            }
                        }

                    })

                    // These lines run straight after the request is issued, without waiting for
                    // its reply.
                    holder.addButton.text = activity.getString(R.string.remove_cart)
                    holder.quantityLayout.visibility = View.VISIBLE
                }

            }
        })

        holder.remove.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                val item = dataList!![holder.adapterPosition]
                // At a count of 1 or less, the minus tap removes the item from the cart instead of
                // sending quantity 0. The count is reset to "1" only after a successful reply.
                if (holder.count.text.toString().toInt() <= 1) {
                    homeVM.removeCart(
                        Input(
                            productId = item.productId
                        )
                    ).observe(activity, object : Observer<Model> {
                        @SuppressLint("SetTextI18n")
                        override fun onChanged(t: Model?) {
                            if (t?.status == SUCCESS) {
                                holder.quantityLayout.visibility = View.GONE
                                holder.addButton.text = activity.getString(R.string.add_to_cart)
                                holder.count.text = "1"
                                item.cartQty = "0"
                            } else {
                                Helper.printT(activity, t!!.message!!)
                            }
                        }

                    })
                } else {
                    // The count goes down before the request. For example, "3" becomes "2" and "2"
                    // is sent. On failure the observer adds one back.
                    holder.count.text = (holder.count.text.toString().toInt() - 1).toString()

                    homeVM.updateCart(
                        Input(
                            productId = item.productId,
                            quantity = holder.count.text.toString(),
                            id = AppPreference.getInstance().getUser().userId
                        )
                    ).observe(activity, object : Observer<Model> {
                        override fun onChanged(t: Model?) {
                            if (t?.status == SUCCESS) {
                                item.cartQty = holder.count.text.toString()

                            } else {
                                holder.count.text = (holder.count.text.toString().toInt() + 1).toString()
                                Helper.printT(activity, t!!.message!!)
                            }
                        }

                    })
                }
            }
        })


    }

    /**
     * Picks the add or the remove call by the new flag and observes its reply only to show the
     * returned message.
     */
    private fun updateWishList(productId: String?, fav: Boolean) {
        if (fav) {
            homeVM.addWishList(
                Input(
                    productId = productId
                )
            ).observe(activity, Observer {
                printT(activity, it!!.message!!)
            })

        } else {
            homeVM.removeWishList(
                Input(
                    productId = productId
                )
            ).observe(activity, Observer {
                printT(activity, it!!.message!!)
            })
        }
    }


    /**
     * Looks up each view of item_product once per holder, so binding does not repeat findViewById.
     */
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

        init {
            // This check runs once, when the holder is created. Binding never changes the heart's
            // visibility, so a holder made while the "login" flag was false keeps the heart
            // hidden.
            if (!AppPreference.getInstance().readBoolean("login")) {
                like.visibility = View.GONE

            }
        }

    }

    /**
     * With clear set, the existing list is emptied and refilled, and the whole view is refreshed.
     * Otherwise the products are appended, and only the new range is reported as inserted.
     */
    fun addList(
        products: ArrayList<LatestProductItem>,
        clear:Boolean = false
    ){
        if (clear) {
            this.dataList?.clear()
            this.dataList?.addAll(products)
            notifyDataSetChanged()
        } else {
            // The old size is taken before addAll because it is the start of the inserted range.
            // For example, 10 existing items plus 5 new ones give notifyItemRangeInserted(10, 5).
            val lastIndex = dataList!!.size
            this.dataList?.addAll(products)
            notifyItemRangeInserted(lastIndex, products.size)
        }
    }
}
