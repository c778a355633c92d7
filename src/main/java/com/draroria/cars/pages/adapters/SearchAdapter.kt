/*
 * Shows search results as product rows in a RecyclerView and connects each row's favourite, cart
 * and image controls to HomeVM requests and navigation. Binding fills the row from one
 * LatestProductItem and attaches click listeners. Each cart or wishlist click starts a HomeVM
 * request and observes the returned LiveData, with the activity as lifecycle owner, then updates
 * the row's count, button label and quantity layout from the reply. The add button's label doubles
 * as the row's cart state, so every cart path must keep that label in step with the quantity
 * layout.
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
 * dataList may be null, in which case the list is empty; no method in this class replaces it, and
 * the favourite listener changes its items in place.
 */
class SearchAdapter(
    var activity: FragmentActivity,
    private var dataList: List<LatestProductItem?>?=null,
    private var homeVM: HomeVM
) : RecyclerView.Adapter<SearchAdapter.ViewHolder>() {

    /**
     * Looks up each row view once when the holder is created, so binding only sets values.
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

        /**
         * Login is checked only when the holder is constructed, and binding never makes the like
         * icon visible again, so a recycled holder keeps the visibility it was created with.
         */
        init {
            // Favourites are only available to logged-in users
            if (!AppPreference.getInstance().readBoolean("login")){
                like.visibility=View.GONE
            }
        }
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(
                activity
            ).inflate(
                R.layout.item_product, parent, false
            )
        )
    }

    /**
     * Gives 0 for a null list, so the adapter can be built before any results arrive.
     */
    override fun getItemCount(): Int {return dataList?.size?:0}

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Price and rating are read with non-null assertions, so every item needs a non-null
        // rating that converts to a number.
        holder.price.text = "Rs." + dataList!![position]!!.price
        holder.name.text = dataList!![position]!!.title?.capitalize()
        holder.ratingBar.rating = dataList!![position]!!.rating!!.toFloat()
        Glide.with(activity).load(dataList!![position]!!.path).into(holder.image)
        // Any cartQty other than the string "0" counts as already in the cart; for example "3"
        // shows a count of 3, the remove label and the quantity layout.
        if (dataList!![holder.adapterPosition]!!.cartQty!="0"){
            holder.count.text = dataList!![holder.adapterPosition]!!.cartQty.toString()
            holder.addButton.text = activity.getString(R.string.remove_cart)
            holder.quantityLayout.visibility = View.VISIBLE
        } else {
            holder.quantityLayout.visibility = View.GONE
            holder.addButton.text = activity.getString(R.string.add_to_cart)
            // Resetting the count to "1" lets the plus and minus handlers start from one item when
            // a recycled row enters the cart again.
            holder.count.text = "1"
        }
        if (dataList!![position]!!.fav!!){
            holder.like.setImageResource(R.drawable.ic_heart_select)
        } else {
            holder.like.setImageResource(R.drawable.ic_heart)
        }

        // This listener uses the position captured at bind time, while the cart listeners read
        // holder.adapterPosition when the click happens.
        holder.like.setOnClickListener(object : View.OnClickListener {
            // The icon and the item's fav flag change before the server replies, and the flag is
            // written into the list item so a later rebind shows the new state.
            override fun onClick(v: View?) {
                if (!dataList!![position]!!.fav!!){
                    dataList!![position]!!.fav = true
                    holder.like.setImageResource(R.drawable.ic_heart_select)
                    updateWishList(dataList!![position]!!.productId,true)
                } else {
                    dataList!![position]!!.fav = false
                    holder.like.setImageResource(R.drawable.ic_heart)
                    updateWishList(dataList!![position]!!.productId,false)
                }
            }
        })

        // Opens the product details screen with the item's productId under the "product_id" key;
        // any exception thrown by navigation is caught and ignored.
        holder.image.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    Navigation.findNavController(v!!).navigate(
                        R.id.action_searchFragment_to_productDetailsFragment,
                        bundleOf(
                            "product_id" to dataList!![position]!!.productId
                        )
                    )
                } catch (e: Exception) {
                }
            }

        })

        // Acts only when Helper.isUserIsLogined allows it, and the current label chooses between
        // removing and adding.
        holder.addButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(Helper.isUserIsLogined(activity)) {
                    // The decision compares the displayed text with the remove_cart string, so
                    // both branches must set the label on success for the next click to pick the
                    // right action.
                    val isRemove = holder.addButton.text==activity.getString(R.string.remove_cart)
                    if (isRemove) {
                        homeVM.removeCart(
                            Input(
                                productId = dataList!![holder.adapterPosition]?.productId
                            )
                        ).observe(activity, object : Observer<Model> {
                            override fun onChanged(t: Model?) {
                                t?.let {
                                    if (it.status == SUCCESS) {
                                        holder.quantityLayout.visibility = View.GONE
                                        holder.addButton.text = activity.getString(R.string.add_to_cart)
                                        holder.count.text = "1"
                                    }
                                }
                            }

                        })
                    } else {
                        // Adding from the button always sends quantity "1" with the stored user
                        // id, which matches the "1" the count was reset to during binding.
                        homeVM.updateCart(
                            Input(
                                id = AppPreference.getInstance().getUser().userId,
                                quantity = "1",
                                productId = dataList!![holder.adapterPosition]?.productId
                            )
                        ).observe(activity, object : Observer<Model> {
                            override fun onChanged(t: Model?) {
                                t?.let {
                                    if (it.status == SUCCESS) {
                                        holder.addButton.text = activity.getString(R.string.remove_cart)
                                        holder.quantityLayout.visibility = View.VISIBLE
                                    }
                                }
                            }

                        })
                    }
                }
            }

        })

        holder.add.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(Helper.isUserIsLogined(activity)) {
                    // The increment happens before the request; for example a count of 2 becomes 3
                    // and "3" is sent, and a failed reply brings it back to 2.
                    holder.count.text=(holder.count.text.toString().toInt()+1).toString()
                    homeVM.updateCart(
                        Input(
                            id = AppPreference.getInstance().getUser().userId,
                            productId = dataList!![holder.adapterPosition]?.productId,
                            quantity = "${holder.count.text}"
                        )
                    ).observe(activity, object : Observer<Model> {
                        override fun onChanged(t: Model?) {
                            // Roll back the optimistic increment when the update fails
                            if (t?.status != SUCCESS) {
                                holder.count.text=(holder.count.text.toString().toInt()-1).toString()
                                Helper.printT(activity, t!!.message!!)
                            }
                        }
                    })
                    // The label and quantity layout change right away, without waiting for the
                    // server reply.
                    holder.addButton.text = activity.getString(R.string.remove_cart)
                    holder.quantityLayout.visibility = View.VISIBLE
                }
            }
        })

        // A count of 1 or less means the minus press removes the product entirely instead of
        // sending a quantity of 0.
        holder.remove.setOnClickListener {
            if(holder.count.text.toString().toInt()<=1){
                // On success the row returns to the add state with the count reset to "1"; on
                // failure the server message is shown and the row is left unchanged.
                homeVM.removeCart(Input(productId = dataList!![holder.adapterPosition]?.productId)).observe(activity, object : Observer<Model>{
                    override fun onChanged(t: Model?) {
                        if (t?.status == SUCCESS){
                            holder.quantityLayout.visibility = View.GONE
                            holder.addButton.text = activity.getString(R.string.add_to_cart)
                            holder.count.text="1"

                        } else {
                            Helper.printT(activity, t!!.message!!)
                        }
                    }
                })
            } else {
                // The decrement is sent before the reply, so a count of 3 sends "2" and a refused
                // update restores 3.
                holder.count.text=(holder.count.text.toString().toInt()-1).toString()
                homeVM.updateCart(
                    Input(
                        id = AppPreference.getInstance().getUser().userId,
                        productId = dataList!![holder.adapterPosition]?.productId,
                        quantity = "${holder.count.text}"
                    )
                ).observe(activity, object : Observer<Model> {
                    override fun onChanged(t: Model?) {
                        if (t?.status != SUCCESS) {
                            // the refused decrement is undone
                            holder.count.text=(holder.count.text.toString().toInt()+1).toString()
                            Helper.printT(activity, t!!.message!!)
                        }
                    }
                })
            }
        }

    }

    /**
     * When add is true the product is added to the wishlist, otherwise it is removed. Either way
     * the server's message is shown through printT.
     */
    private fun updateWishList(productId:String?,add:Boolean){
        // Both wishlist requests carry only the productId, unlike updateCart, which also sends the
        // stored user id; the message is shown whatever the status, and no reply reverts the icon
        // or the item's fav flag.
        if (add){
            homeVM.addWishList(Input(productId = productId)).observe(activity, object : Observer<Model>{
                override fun onChanged(t: Model?) {
                    printT(activity, t!!.message!!)
                }

            })
        } else {
            homeVM.removeWishList(Input(productId = productId)).observe(activity, object : Observer<Model>{
                override fun onChanged(t: Model?) {
                    printT(activity, t!!.message!!)
                }

            })
        }
    }
}
