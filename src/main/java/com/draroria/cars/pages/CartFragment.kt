/*
 * Shows the shopping cart. The fragment builds an OrderVM through CarFactory, asks it for the cart
 * list, and fills a RecyclerView with a CartAdapter along with the price, total and final-amount
 * labels. The error layout is shown before the request and hidden only when a successful response
 * holds a non-empty cart. After that, the adapter reports price changes through a callback that
 * works out the totals again. The final-amount label and the continue button both open the order
 * summary.
 */
package com.draroria.cars.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.draroria.cars.CarActivity
import com.draroria.cars.CarFactory
import com.draroria.cars.CarRespository
import com.draroria.cars.R
import com.draroria.cars.data.models.response.CartListItem
import com.draroria.cars.data.retrofit.ApiClient
import com.draroria.cars.helper.Helper
import com.draroria.cars.helper.SUCCESS
import com.draroria.cars.pages.adapters.CartAdapter
import com.draroria.cars.vm.OrderVM

/**
 * The fragment is itself the click listener, so one onClick handles both continuepay and
 * finalAmount.
 */
class CartFragment : Fragment(), View.OnClickListener {


    /**
     * Set in onViewCreated before initControl runs, because getCartList and the adapter both use
     * it.
     */
    var vModel: OrderVM? = null

    /**
     * Both registered ids run the same navigation action, and any other id does nothing.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.finalAmount -> {
                      Navigation.findNavController(requireView()).navigate(R.id.action_cartFragment2_to_orderSummaryFragment)
            }
            R.id.continuepay -> {
                Navigation.findNavController(requireView()).navigate(R.id.action_cartFragment2_to_orderSummaryFragment)

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.cart_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The factory wraps an OrderVM built on the repository instance for this activity and
        // ApiClient's services.
        vModel = ViewModelProviders.of(this, CarFactory(OrderVM(CarRespository.getInstance(activity, ApiClient.apiServices)))).get(OrderVM::class.java)

        initControl()
    }

    private fun initControl() {
        requireView().findViewById<TextView>(R.id.pageTitle).text = "Cart"

        requireView().findViewById<RecyclerView>(R.id.productList).apply {
            layoutManager = LinearLayoutManager(activity!!)
        }

        requireView().findViewById<RecyclerView>(R.id.productList).isNestedScrollingEnabled = false
        (activity as CarActivity).close()

        requireView().findViewById<TextView>(R.id.continuepay).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.finalAmount).setOnClickListener(this)
        // The error layout starts visible, so an empty or failed result leaves it showing.
        requireView().findViewById<ConstraintLayout>(R.id.errorLayout).visibility = View.VISIBLE

        getCartList()

        // Goes back to the previous destination instead of moving forward.
        requireView().findViewById<Button>(R.id.moreAction).setOnClickListener {
            Navigation.findNavController(requireView()).popBackStack()

        }


    }

    private fun getCartList() {

        // The loader is hidden on the first emission, whatever its status.
        Helper.showLoading(activity)
        vModel?.getCartList()?.observe(this, Observer {
            Helper.hideLoading()
            // A successful response with an empty cart also takes the else branch.
            if (it?.status == SUCCESS && it.data!!.cartList!!.isNotEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.productList).adapter = CartAdapter(activity!!, it!!.data!!.cartList!!, vModel!!, object : CartAdapter.CartPriceLisener {
                    override fun priceChanged(total: String) {
                        requireView().findViewById<TextView>(R.id.price).text = " ₹" + total
                        requireView().findViewById<TextView>(R.id.totalAmount).text = " ₹" + (total.toDouble() + requireView().findViewById<TextView>(R.id.delivery).text.toString().toDouble()).toString()
                        requireView().findViewById<TextView>(R.id.finalAmount).text = "Rs " + (total.toDouble() + requireView().findViewById<TextView>(R.id.delivery).text.toString().toDouble()).toString()

                    }
                })
                requireView().findViewById<ConstraintLayout>(R.id.errorLayout).visibility = View.GONE
                // These first labels use the server's total and grandTotal, not a sum worked out
                // here.
                requireView().findViewById<TextView>(R.id.price).text = " ₹" + it.data!!.total
                requireView().findViewById<TextView>(R.id.totalAmount).text = " ₹" + it.data!!.grandTotal
                requireView().findViewById<TextView>(R.id.finalAmount).text = "Rs " + it.data!!.grandTotal
            } else {

                // An empty adapter with a no-op callback clears the list, and the price labels
                // keep their earlier text.
                requireView().findViewById<RecyclerView>(R.id.productList).adapter = CartAdapter(activity!!, ArrayList<CartListItem>(), vModel!!, object : CartAdapter.CartPriceLisener {
                    override fun priceChanged(price: String) {

                    }
                })
                requireView().findViewById<ConstraintLayout>(R.id.errorLayout).visibility = View.VISIBLE

            }
        })

    }


}
