/*
 * Covers the wish list, cart, address choice and order placement in CarActivity. Each test seeds
 * the signed-in user's cart, wish list or addresses through ApiClient.apiServices, then checks
 * both the screen and the server's data. listed, row and tapRow read and tap RecyclerView rows;
 * openSummary leads from the cart to the order summary, and fillAddress fills the add-address
 * form. The order test also reads the raw requests received by ShopServer and PaymentGateway to
 * check what checkout and payment sent.
 */
package com.draroria.cars

import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.draroria.cars.data.retrofit.ApiClient
import com.draroria.cars.helper.AppPreference
import com.draroria.cars.stubs.PaymentGateway
import com.draroria.cars.stubs.ShopServer
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The wish list, cart, and checkout with a delivery address and a payment request. */
class CheckoutTest : ShopTest() {

    private val api get() = ApiClient.apiServices!!

    private fun userId() = AppPreference.getInstance().getUser().userId

    /**
     * The !! throws if the server's cart reply has no data.
     */
    private fun cart() = api.getCart(userId()).blockingFirst().data!!

    /**
     * Only VISIBLE counts, so GONE and INVISIBLE both give false.
     */
    private fun shown(car: CarActivity, id: Int) = car.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Gives -1 while no adapter is set, so a wait for 0 is met only once an adapter exists with no
     * rows.
     */
    private fun listed(car: CarActivity, id: Int) = car.findViewById<RecyclerView>(id).adapter?.itemCount ?: -1

    /** Taps [id] inside the row at [position] of the list [list]. */
    private fun tapRow(car: CarActivity, list: Int, position: Int, id: Int) {
        row(car, list, position).findViewById<View>(id).performClick()
    }

    /** Home's cart icon, then the cart's Continue button, to the order summary. */
    private fun openSummary(car: CarActivity) {
        click(car, R.id.cartView)
        // Continue is tapped only after the cart has rows.
        waitFor("the cart") { listed(car, R.id.productList) > 0 }
        click(car, R.id.continuepay)
        assertEquals(R.id.orderSummaryFragment, destination(car))
        // The summary counts as ready once itemList has at least one child view.
        waitFor("the summary") { (car.findViewById<ViewGroup>(R.id.itemList)?.childCount ?: 0) > 0 }
    }

    /** Fills the add-address form; a field given as "" is left empty. */
    private fun fillAddress(car: CarActivity, mobile: String = "9000000001") {
        // Country and state are picked from lists, and the other fields are typed; a mobile of ""
        // leaves that field empty.
        type(car, R.id.pincode, "682001")
        type(car, R.id.house, "12 Marine Drive")
        type(car, R.id.area, "Ernakulam")
        pick(car, R.id.country, "India")
        pick(car, R.id.state, "Kerala")
        type(car, R.id.name, "Asha Nair")
        type(car, R.id.mobile, mobile)
    }

    /** Signs in with two products on the wish list and opens it from the Account tab. */
    private fun wishList(): CarActivity {
        signIn()
        // Product "6" is listed first as Steering Wheel Cover and "17" second as Mud Flaps Set.
        listOf("6", "17").forEach { api.addWishList(userId(), it).blockingFirst() }
        val car = startApp()
        click(car, R.id.accountFragment)
        // textView8 on the Account tab opens the wish list.
        click(car, R.id.textView8)
        assertEquals(R.id.favoriteFragment, destination(car))
        waitFor("the wish list") { listed(car, R.id.productList) == 2 }
        return car
    }

    @Test
    fun wishListShowsItemsAddsToCartAndEmpties() {
        val car = wishList()
        // Rows follow the order in which products were added to the wish list.
        assertEquals(listOf("Steering Wheel Cover", "Mud Flaps Set"), (0..1).map { row(car, R.id.productList, it).findViewById<TextView>(R.id.product_name).text.toString() })
        assertTrue(!shown(car, R.id.errorLayout))

        // add puts product 6 in the cart at quantity 1 and shows the row's quantity stepper;
        // textView29 then raises it to 2.
        tapRow(car, R.id.productList, 0, R.id.add)
        waitFor("the cart") { cart().cartList.orEmpty().any { it.id == "6" && it.qty == "1" } }
        waitFor("the stepper") { row(car, R.id.productList, 0).findViewById<View>(R.id.quantityLayout).visibility == View.VISIBLE }
        tapRow(car, R.id.productList, 0, R.id.textView29)
        waitFor("two in the cart") { cart().cartList!!.single().qty == "2" }

        // imageView7 removes the row from the wish list; after the second removal the empty page
        // shows and the server's list is empty.
        tapRow(car, R.id.productList, 0, R.id.imageView7)
        waitFor("one row") { listed(car, R.id.productList) == 1 }
        assertTrue(!shown(car, R.id.errorLayout))
        tapRow(car, R.id.productList, 0, R.id.imageView7)
        waitFor("the empty page") { shown(car, R.id.errorLayout) }
        waitFor("the server's list") { api.getWishList(userId()).blockingFirst().data!!.wishlist!!.isEmpty() }
    }

    /** Binds the rows of [list] again, as scrolling away and back does. */
    private fun rebind(car: CarActivity, list: Int) {
        // notifyDataSetChanged followed by row binds row 0 again, so the checks after it see its
        // state as newly bound.
        car.findViewById<RecyclerView>(list).adapter!!.notifyDataSetChanged()
        row(car, list, 0)
    }

    private fun stepper(car: CarActivity) = row(car, R.id.productList, 0).findViewById<View>(R.id.quantityLayout).visibility

    @Test
    fun wishListRowsKeepTheirOwnProductAndCartState() {
        val car = wishList()
        // Both add (tapped a second time) and textView36 take the product out of the cart; after a
        // rebind, the stepper stays GONE.
        for (out in listOf(R.id.add, R.id.textView36)) {
            tapRow(car, R.id.productList, 0, R.id.add)
            waitFor("in the cart") { stepper(car) == View.VISIBLE && cart().cartList.orEmpty().isNotEmpty() }
            tapRow(car, R.id.productList, 0, out)
            waitFor("out of the cart") { stepper(car) == View.GONE && cart().cartList.orEmpty().isEmpty() }
            rebind(car, R.id.productList)
            assertEquals(View.GONE, stepper(car))
        }
        tapRow(car, R.id.productList, 0, R.id.textView29)
        tapRow(car, R.id.productList, 0, R.id.imageView7)
        waitFor("one row") { listed(car, R.id.productList) == 1 }
        settle()
        // After the first row goes, the remaining row still opens product "17", its own product.
        tapRow(car, R.id.productList, 0, R.id.imageView6)
        pass(50)
        assertEquals(R.id.productDetailsFragment, destination(car))
        assertEquals("17", car.findNavController(R.id.nav_host_fragment).currentBackStackEntry!!.arguments!!.getString("product_id"))
    }

    @Test
    fun wishListSignedOutOffersLogin() {
        val car = startApp()
        // No control leads a guest here (the Account tab sends guests to sign in), so go directly.
        car.findNavController(R.id.nav_host_fragment).navigate(R.id.favoriteFragment)
        // pass(0) comes before the check of the guest page, which shows errorLayout with a Login
        // action leading to the sign-in page.
        pass(0)
        assertTrue(shown(car, R.id.errorLayout))
        assertEquals("Login", text(car, R.id.moreAction))
        click(car, R.id.moreAction)
        val launch = next(car, LaunchActivity::class.java)
        waitFor("the sign-in page") { launch.findNavController(R.id.launch_host_fragment).currentDestination?.id == R.id.loginFragment2 }
    }

    @Test
    fun cartChangesQuantitiesRemovesAndContinues() {
        signIn()
        // The cart shows 1697, which the later steps break down: product 6 costs 499 and product
        // 17 costs 599, since 499 + 2 × 599 = 1697.
        api.updateCart(userId(), "6", "1", "").blockingFirst()
        api.updateCart(userId(), "17", "2", "").blockingFirst()
        val car = startApp()
        click(car, R.id.cartView)
        assertEquals(R.id.cartFragment2, destination(car))
        waitFor("the cart") { listed(car, R.id.productList) == 2 }
        assertTrue(!shown(car, R.id.errorLayout))
        // Before any change the totals show no decimals (" ₹1697", "Rs 1697"); after a change they
        // show ".0".
        assertEquals(" ₹1697", text(car, R.id.price))
        assertEquals("Rs 1697", text(car, R.id.finalAmount))

        // Plus on row 0 (product 6) gives 1697 + 499 = 2196.0; then minus on row 1 gives 2196 −
        // 599 = 1597.0.
        tapRow(car, R.id.productList, 0, R.id.textView29)
        waitFor("plus") { text(car, R.id.price) == " ₹2196.0" }
        assertEquals(mapOf("6" to "2", "17" to "2"), cart().cartList!!.associate { it.id to it.qty })
        tapRow(car, R.id.productList, 1, R.id.removeItem)
        waitFor("minus") { text(car, R.id.price) == " ₹1597.0" }
        // Minus at quantity 1 removes the row: 1597 − 599 = 998.0, which leaves product 6 at
        // quantity 2.
        tapRow(car, R.id.productList, 1, R.id.removeItem)
        waitFor("minus at one") { listed(car, R.id.productList) == 1 }
        assertEquals(" ₹998.0", text(car, R.id.price))
        assertEquals(listOf("6"), cart().cartList!!.map { it.id })

        // The total's text also leads to the order summary.
        click(car, R.id.finalAmount)
        assertEquals(R.id.orderSummaryFragment, destination(car))
        car.onBackPressed()
        waitFor("the cart again") { listed(car, R.id.productList) == 1 }
        // On a cart row, add removes the item; the empty cart then shows "Rs 0.0".
        tapRow(car, R.id.productList, 0, R.id.add)
        waitFor("remove") { listed(car, R.id.productList) == 0 }
        assertEquals("Rs 0.0", text(car, R.id.finalAmount))
        assertTrue(cart().cartList!!.isEmpty())
    }

    @Test
    fun cartRowOpensItsOwnProductAfterARowAboveGoes() {
        signIn()
        listOf("6", "17").forEach { api.updateCart(userId(), it, "1", "").blockingFirst() }
        val car = startApp()
        click(car, R.id.cartView)
        waitFor("the cart") { listed(car, R.id.productList) == 2 }
        // The view of the second row is kept before the first row goes; it must then open product
        // "17", even though its position changed.
        val second = row(car, R.id.productList, 1)
        tapRow(car, R.id.productList, 0, R.id.add)
        waitFor("the removal") { listed(car, R.id.productList) == 1 }
        second.findViewById<View>(R.id.imageView6).performClick()
        pass(50)
        assertEquals("17", car.findNavController(R.id.nav_host_fragment).currentBackStackEntry!!.arguments!!.getString("product_id"))
    }

    @Test
    fun emptyCartShowsErrorLayout() {
        signIn()
        val car = startApp()
        click(car, R.id.cartView)
        // The condition needs listed to be 0, not -1, so the server's empty reply has been bound.
        waitFor("the reply") { listed(car, R.id.productList) == 0 }
        assertTrue(shown(car, R.id.errorLayout))
        // On the empty cart page, moreAction goes back to Home.
        click(car, R.id.moreAction)
        assertEquals(R.id.homeFragment, destination(car))
    }

    @Test
    fun checkoutWithNewAddressPlacesOrder() {
        signIn()
        api.updateCart(userId(), "6", "2", "").blockingFirst()
        // One address is saved before the app starts, but the summary still asks for one: a saved
        // address is not chosen for the order by itself.
        api.addAddress(userId(), "560001", "4 MG Road", "Central", "", "India", "Ravi", "9000000002", "home", "99", "KA").blockingFirst()
        received(ShopServer); received(PaymentGateway)
        val car = startApp()
        openSummary(car)
        // Two of product 6 at 499 each give the grand total Rs.998.
        assertEquals("Steering Wheel Cover × 2", text(car, R.id.itemName))
        assertEquals("Rs.998", text(car, R.id.grandTotal))
        assertEquals("Add a delivery address", text(car, R.id.addressText))

        click(car, R.id.changeAddress)
        assertEquals(R.id.addressFragment, destination(car))
        waitFor("the saved address") { listed(car, R.id.list) == 1 }
        click(car, R.id.addAddress)
        assertEquals(R.id.addAddressFragment, destination(car))
        fillAddress(car)
        click(car, R.id.button7)
        waitFor("the address list") { destination(car) == R.id.addressFragment && listed(car, R.id.list) == 2 }
        // The new address is second on the server's list, at index 1, and carries the state that
        // was picked.
        val address = api.getAddress(userId()).blockingFirst().data!!.shippingAddress!![1]!!
        assertEquals("Kerala", address.state)
        assertTrue(texts(row(car, R.id.list, 1)).containsAll(listOf("Asha Nair", "12 Marine Drive", "9000000001")))
        val radios = (0..1).map { row(car, R.id.list, it).findViewById<RadioButton>(R.id.radioButton) }
        // Only one radio button stays checked: selecting row 1 clears row 0.
        radios[0].performClick()
        radios[1].performClick()
        assertEquals(listOf(false, true), radios.map { it.isChecked })
        val list = car.findViewById<RecyclerView>(R.id.list)
        // Binding row 1's holder to position 0 shows an address that is not chosen, so its radio
        // button must turn off.
        list.adapter!!.bindViewHolder(list.findViewHolderForAdapterPosition(1)!!, 0)
        assertFalse("a recycled row shows its own address", radios[1].isChecked)
        // button7 confirms the chosen address, which the summary then shows.
        click(car, R.id.button7)
        assertEquals(R.id.orderSummaryFragment, destination(car))
        waitFor("the address") { text(car, R.id.addressName) == "Asha Nair" }
        assertTrue(text(car, R.id.addressText).contains("12 Marine Drive"))

        click(car, R.id.placeOrder)
        waitFor("My Order") { destination(car) == R.id.myorderFragment }
        assertEquals("Order placed successfully", toast())
        waitFor("the order") { listed(car, R.id.productview) == 1 }
        assertTrue(texts(row(car, R.id.productview, 0)).contains("Steering Wheel Cover"))
        assertTrue(cart().cartList!!.isEmpty())

        // The payment request is form-encoded, so @ appears as %40. The amount is 998.0, and the
        // buyer fields match the signed-in account, not the address's "Asha Nair" or 9000000001.
        val pay = received(PaymentGateway).first { it.path!!.startsWith("/v2/payment_requests") }.body.readUtf8()
        assertTrue(pay, listOf("amount=998.0", "buyer_name=Asha", "email=asha%40mail.com", "phone=9876543210").all { it in pay })
        // The checkout body sends the chosen address's adrsId, the total without decimals, a
        // Pending status and payment ids that are not empty.
        val sent = JsonParser.parseString(received(ShopServer).single { it.path == "/cart/checkout" }.body.readUtf8()).asJsonObject
        assertEquals(address.adrsId, sent["ship_address"].asString)
        assertEquals("998", sent["grand_total"].asString)
        assertNotEquals("", sent["payment_request_id"].asString)
        assertEquals("Pending", sent["payment_details"].asJsonObject["paymentStatus"].asString)
        assertNotEquals("", sent["payment_details"].asJsonObject["orderID"].asString)
    }

    @Test
    fun placeOrderWithoutAddressIsRefused() {
        signIn()
        api.updateCart(userId(), "6", "1", "").blockingFirst()
        val car = startApp()
        openSummary(car)
        // Without an address the order is refused: the cart keeps its item and no order is made.
        click(car, R.id.placeOrder)
        assertEquals("Please add a delivery address", toast())
        assertEquals(R.id.orderSummaryFragment, destination(car))
        assertEquals(1, cart().cartList!!.size)
        assertTrue(api.getOrderlist(userId()).blockingFirst().data!!.orderlist!!.isEmpty())

        click(car, R.id.changeAddress)
        waitFor("no saved address") { listed(car, R.id.list) == 0 }
        // With no saved address, button7 stays on the address page and ADDRESS_ADDED stays false.
        click(car, R.id.button7)
        assertEquals(R.id.addressFragment, destination(car))
        assertFalse(AppPreference.getInstance().readBoolean("ADDRESS_ADDED"))
    }

    @Test
    fun addAddressRefusesEmptyField() {
        signIn()
        api.updateCart(userId(), "6", "1", "").blockingFirst()
        val car = startApp()
        openSummary(car)
        click(car, R.id.changeAddress)
        click(car, R.id.addAddress)
        fillAddress(car, mobile = "")
        // Country is overwritten with the partial text "Indi", and mobile is left empty.
        type(car, R.id.country, "Indi")
        click(car, R.id.button7)
        pass(500)
        // The refusal names mobile as "Required", the form stays open and no address reaches the
        // server.
        assertEquals("Required", car.findViewById<TextInputEditText>(R.id.mobile).error?.toString())
        assertEquals(R.id.addAddressFragment, destination(car))
        assertTrue(api.getAddress(userId()).blockingFirst().data!!.shippingAddress!!.isEmpty())
    }
}
