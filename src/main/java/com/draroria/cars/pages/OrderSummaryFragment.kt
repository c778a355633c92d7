/*
 * Checkout screen flow. On view creation it builds an OrderVM, shows the stored delivery address
 * and loads the cart, caching a successful reply in cart. Place Order requires both a stored
 * address and a non-empty cached cart. It then runs three blocking payment-gateway calls in order
 * on an io thread: access token, payment request, order id. On success it sends a Checkout built
 * from the cached cart and the payment ids through the view model, and navigates to My Orders when
 * the shop accepts it. One loading dialog spans payment and checkout and is hidden when the
 * payment fails or the checkout reply arrives.
 */
package com.draroria.cars.pages

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import com.draroria.cars.CarActivity
import com.draroria.cars.CarFactory
import com.draroria.cars.CarRespository
import com.draroria.cars.R
import com.draroria.cars.data.models.response.ApiResponse
import com.draroria.cars.data.models.response.Checkout
import com.draroria.cars.data.models.response.Data
import com.draroria.cars.data.models.response.PaymentDetails
import com.draroria.cars.data.retrofit.ApiClient
import com.draroria.cars.data.retrofit.PaymentApiClient
import com.draroria.cars.helper.ADDRESS_ADDRESS
import com.draroria.cars.helper.ADDRESS_ID
import com.draroria.cars.helper.ADDRESS_MOB
import com.draroria.cars.helper.ADDRESS_NAME
import com.draroria.cars.helper.ADDRESS_TYPE
import com.draroria.cars.helper.AppPreference
import com.draroria.cars.helper.Helper
import com.draroria.cars.helper.IS_ADDRESS_ADDED
import com.draroria.cars.helper.SUCCESS
import com.draroria.cars.vm.OrderVM
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Call

/**
 * Checkout: the cart's items and totals, the delivery address picked on the address screen, and
 * "Place Order", which pays through the gateway and then sends the order to the shop.
 */
class OrderSummaryFragment : Fragment() {

    /**
     * Set in onViewCreated; the !! uses below depend on that having run first.
     */
    var vModel: OrderVM? = null

    /** The last cart/list reply with status 200; null until it arrives. */
    private var cart: Data? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.order_summary_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to this fragment and comes from the factory, with a repository
        // over ApiClient.apiServices.
        vModel = ViewModelProviders.of(
            this, CarFactory(OrderVM(CarRespository.getInstance(activity, ApiClient.apiServices)))
        ).get(OrderVM::class.java)
        initControl()
    }

    private fun initControl() {
        requireView().findViewById<TextView>(R.id.pageTitle).text = "Order Summary"
        (activity as CarActivity).close()
        // The view is made anew when the address screen pops back, so this reads its choice.
        showAddress()
        requireView().findViewById<TextView>(R.id.changeAddress).setOnClickListener {
            Navigation.findNavController(requireView())
                .navigate(R.id.action_orderSummaryFragment_to_addressFragment)
        }
        requireView().findViewById<Button>(R.id.placeOrder).setOnClickListener { placeOrder() }

        // The first cart reply closes the dialog opened here, whichever branch it takes.
        Helper.showLoading(activity)
        vModel!!.getCartList().observe(viewLifecycleOwner, Observer {
            Helper.hideLoading()
            // Only a SUCCESS reply with a body is cached. Any other reply, including a null one,
            // clears cart, so placeOrder will refuse to go on.
            if (it?.status == SUCCESS && it.data != null) {
                cart = it.data
                showCart(it.data)
            } else {
                cart = null
                showCart(null)
                // A message is shown only when the reply carries one; a null reply just shows the
                // empty cart.
                it?.message?.let { message -> Helper.printT(requireActivity(), message) }
            }
        })
    }

    private fun showAddress() {
        val pref = AppPreference.getInstance()
        val name = requireView().findViewById<TextView>(R.id.addressName)
        val text = requireView().findViewById<TextView>(R.id.addressText)
        val change = requireView().findViewById<TextView>(R.id.changeAddress)
        // The stored fields are read only when the flag says an address was saved; otherwise the
        // row turns into a prompt to add one.
        if (pref.readBoolean(IS_ADDRESS_ADDED)) {
            name.visibility = View.VISIBLE
            name.text = pref.read(ADDRESS_NAME)
            // AddressFragment stores the city under ADDRESS_TYPE.
            text.text = "${pref.read(ADDRESS_ADDRESS)}, ${pref.read(ADDRESS_TYPE)}\nMobile: ${pref.read(ADDRESS_MOB)}"
            change.text = "Change"
        } else {
            name.visibility = View.GONE
            text.text = "Add a delivery address"
            change.text = "Add address"
        }
    }

    private fun showCart(data: Data?) {
        val items = requireView().findViewById<LinearLayout>(R.id.itemList)
        // Old rows are cleared first so a second call does not add duplicates.
        items.removeAllViews()
        // A null data and a null cartList both give an empty list, which shows the empty-cart note
        // and no rows.
        val list = data?.cartList.orEmpty()
        requireView().findViewById<TextView>(R.id.emptyCart).visibility =
            if (list.isEmpty()) View.VISIBLE else View.GONE
        for (item in list) {
            val row = layoutInflater.inflate(R.layout.item_order_summary, items, false)
            // A missing name or qty prints as empty; e.g. name "Seat Cover" with qty "2" shows
            // "Seat Cover × 2".
            row.findViewById<TextView>(R.id.itemName).text = "${item.name ?: ""} × ${item.qty ?: ""}"
            row.findViewById<TextView>(R.id.itemPrice).text = "Rs.${item.price ?: ""}"
            items.addView(row)
        }
        // Each total falls back to "0" when data or the field is null, so a failed load shows Rs.0
        // in all four places.
        requireView().findViewById<TextView>(R.id.total).text = "Rs.${data?.total ?: "0"}"
        requireView().findViewById<TextView>(R.id.shipTotal).text = "Rs.${data?.shipTotal ?: "0"}"
        requireView().findViewById<TextView>(R.id.taxTotal).text = "Rs.${data?.taxTotal ?: "0"}"
        requireView().findViewById<TextView>(R.id.grandTotal).text = "Rs.${data?.grandTotal ?: "0"}"
    }

    @SuppressLint("CheckResult")
    private fun placeOrder() {
        val pref = AppPreference.getInstance()
        // The address is checked before the cart, so with neither present the user is told about
        // the address.
        if (!pref.readBoolean(IS_ADDRESS_ADDED)) {
            Helper.printT(requireActivity(), "Please add a delivery address")
            return
        }
        val data = cart
        // isNullOrEmpty covers a null cached reply, a null cartList and an empty list.
        if (data?.cartList.isNullOrEmpty()) {
            Helper.printT(requireActivity(), "Your cart is empty")
            return
        }
        val user = pref.getUser()
        // grandTotal is a string, so "1003" gives 1003.0 while null or "abc" gives 0.0. The !!
        // holds because the check above returned on a null data.
        val amount = data!!.grandTotal?.toDoubleOrNull() ?: 0.0

        Helper.showLoading(activity)
        // The three gateway calls block, so they run on an io thread; the reply comes back on the
        // main thread.
        Observable.fromCallable {
            // A missing payment client throws inside the callable and so reaches the error branch
            // below.
            val api = PaymentApiClient.apiServices!!
            // Step one gets an access token from the client-credentials grant. A body without a
            // token stops the chain with an error.
            val token = gateway(api.getPaymentToken(
                PaymentApiClient.CLIENT_ID, PaymentApiClient.CLIENT_SECRET, "client_credentials", "", ""
            )).accessToken ?: throw Exception("Payment failed: no access token")
            // Step two creates a payment request for the cart's amount, with the token as a Bearer
            // header. It carries the user's name, email and phone, each empty when unset.
            val request = gateway(api.requestPayment(
                "Bearer $token", amount, "Car parts order", PaymentApiClient.BASE_URL,
                user.userName ?: "", user.email ?: "", user.phone ?: ""
            ))
            // When the request has no id, its own message becomes the error text.
            val requestId = request.id ?: throw Exception(request.message ?: "Payment failed: no payment request")
            // Step three gets the order id for that payment request.
            val order = gateway(api.getOrderId("Bearer $token", requestId))
            // These values later become the Checkout's paymentRequestId and paymentDetails.
            PaymentDetails(orderID = order.orderId, paymentID = requestId, paymentStatus = request.status)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ details ->
                checkout(data, details, pref.read(ADDRESS_ID))
            }, { error ->
                Helper.hideLoading()
                // Any throw from the three steps lands here, including those built by gateway. The
                // dialog is closed and the message, or a default, is shown.
                Helper.printT(requireActivity(), error.message ?: "Payment failed")
            })
    }

    /**
     * Runs one gateway call. A reply that is not successful or has no body is a refusal, thrown
     * with the gateway's own message.
     */
    private fun gateway(call: Call<ApiResponse>): ApiResponse {
        // execute() runs synchronously on the caller's thread, which is why gateway is called only
        // from the io callable.
        val response = call.execute()
        // On a non-2xx reply Retrofit gives a null body plus an error body. The error body's JSON
        // message becomes the exception text, and a null parse falls back to "Payment failed".
        return response.body() ?: throw Exception(
            Gson().fromJson(response.errorBody()!!.charStream(), ApiResponse::class.java)?.message ?: "Payment failed"
        )
    }

    private fun checkout(data: Data, details: PaymentDetails, addressId: String?) {
        // The order is built from the same cached cart whose grandTotal was charged, so the totals
        // sent match the amount paid. paymentDetails keeps only the order id and status, and the
        // payment id goes in paymentRequestId.
        vModel!!.checkoutCart(
            Checkout(
                total = data.total,
                shipTotal = data.shipTotal,
                taxTotal = data.taxTotal,
                userId = AppPreference.getInstance().getUser().userId,
                grandTotal = data.grandTotal,
                paymentRequestId = details.paymentID,
                shipAddress = addressId,
                cartList = data.cartList,
                paymentDetails = PaymentDetails(orderID = details.orderID, paymentStatus = details.paymentStatus)
            )
        ).observe(viewLifecycleOwner, Observer {
            // Closes the dialog that placeOrder opened before the payment calls.
            Helper.hideLoading()
            if (it?.status == SUCCESS) {
                Helper.printT(requireActivity(), it.message ?: "Order placed")
                // Navigation happens only on SUCCESS; on failure the user stays on this screen.
                Navigation.findNavController(requireView())
                    .navigate(R.id.action_orderSummaryFragment_to_myorderFragment)
            } else {
                Helper.printT(requireActivity(), it?.message ?: "Order failed")
            }
        })
    }
}
