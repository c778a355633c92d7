/*
 * Drives the product pages of the running app the way a user would and checks the results both on
 * screen and at the shop server. Each test starts from Home through startApp(), reaches a product
 * list by tapping a brand, by searching or by navigating directly, and then waits with waitFor
 * until the expected rows or page appear, because replies arrive on other threads. The rows()
 * helper lays out a RecyclerView tall enough to bind every row, and most other helpers read names
 * and labels from the rows it returns. cart() and wishes() ask the server directly, so a change
 * counts only once the server holds it.
 */
package com.draroria.cars

import android.app.Dialog
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar
import com.draroria.cars.data.retrofit.ApiClient
import com.draroria.cars.helper.AppPreference
import com.draroria.cars.pages.ProductFragment
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The product list with sort, paging and filter, the product details, and search. */
class ProductTest : ShopTest() {

    /**
     * Read again on each use; the !! fails the test if ApiClient has not built its service yet.
     */
    private val api get() = ApiClient.apiServices!!
    /**
     * Only meaningful after signIn() has stored a user.
     */
    private fun userId() = AppPreference.getInstance().getUser().userId
    /**
     * Blocks until the server answers; a reply with no data or no list reads as an empty cart.
     */
    private fun cart() = api.getCart(userId()).blockingFirst().data?.cartList.orEmpty().map { it.name }
    private fun wishes() = api.getWishList(userId()).blockingFirst().data?.wishlist.orEmpty().map { it.title }
    /**
     * Runs only the tasks already due on the paused main looper, without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lays out [list] and returns its rows. */
    private fun rows(list: RecyclerView): List<View> {
        // The exact width and a height of up to 20000 px make the list bind every row, not only
        // the first screenful, so each findViewHolderForAdapterPosition call below finds a holder;
        // if a position is still unbound, the !! fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * Throws if no row shows the text name.
     */
    private fun rowWith(list: RecyclerView, name: String) = rows(list).first { texts(it).contains(name) }

    private fun shown(car: CarActivity) = rows(car.findViewById(R.id.productList)).map { it.findViewById<TextView>(R.id.product_name).text.toString() }

    private fun error(car: CarActivity) = car.findViewById<View>(R.id.errorLayout).visibility == View.VISIBLE

    /** Taps the brand [name] on Home and waits for its product list of [count] rows. */
    private fun brand(car: CarActivity, name: String, count: Int) {
        rowWith(row(car, R.id.homeList, 0).findViewById(R.id.list), name).performClick()
        // Waiting on both the destination and the row count keeps later assertions off a list that
        // is still loading; the ?. covers the moment before productList exists.
        waitFor("$name's products") { destination(car) == R.id.productFragment && car.findViewById<RecyclerView>(R.id.productList)?.adapter?.itemCount == count }
    }

    /**
     * A changed first name is the only sign that the re-sorted list has arrived, so first must
     * differ from the name at the top before the sort.
     */
    private fun sortBy(car: CarActivity, row: Int, first: String) {
        click(car, R.id.sort)
        click(car, row)
        waitFor("sorted list") { shown(car).firstOrNull() == first }
    }

    /** A short fling of the product list, as a user scrolling to its end. */
    private fun scroll(car: CarActivity) {
        val list = car.findViewById<RecyclerView>(R.id.productList)
        // Lays the list out first so that there are rows to scroll past.
        rows(list)
        list.smoothScrollBy(0, 5000)
        // Ends the smooth scroll at once, and idle() then runs whatever the scroll posted to the
        // main looper.
        list.stopScroll()
        idle()
    }

    private fun products(car: CarActivity) =
        car.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment as ProductFragment

    /** Opens Filter and waits for its lists. */
    private fun filter(car: CarActivity): View {
        click(car, R.id.filter)
        // The dialog is looked up by its "Filter" tag in the product page's parent fragment
        // manager.
        val dialog = products(car).parentFragmentManager.findFragmentByTag("Filter") as DialogFragment
        // The brand list gets its adapter only once the filter data has arrived.
        waitFor("filter data") { dialog.view?.findViewById<RecyclerView>(R.id.brandRecycleList)?.adapter != null }
        return dialog.requireView()
    }

    /**
     * Tapping a title in the filter's list switches the option panel shown below it.
     */
    private fun panel(filter: View, title: String) = rowWith(filter.findViewById(R.id.filterList), title).performClick()

    private fun check(filter: View, list: Int, name: String) {
        (rowWith(filter.findViewById(list), name) as TextView).performClick()
    }

    /**
     * The list refreshes only when the server replies, so the caller says what to wait for.
     */
    private fun apply(filter: View, done: () -> Boolean) {
        filter.findViewById<View>(R.id.apply).performClick()
        waitFor("filtered list") { done() }
    }

    @Test
    fun brandOpensProductListThatSorts() {
        val car = startApp()
        brand(car, "Roadline", 7)
        assertEquals("Products List", text(car, R.id.pageTitle))
        assertEquals("Wheel Cover Set Silver", shown(car).first())
        // A sort by highest price puts this product first and checks the high radio button.
        sortBy(car, R.id.priceHigh, "Waterproof Body Cover")
        assertTrue(car.findViewById<RadioButton>(R.id.high).isChecked)
        sortBy(car, R.id.priceLow, "Sun Shade Windshield")
        assertFalse(car.findViewById<RadioButton>(R.id.high).isChecked)
        // The whole list in ascending price order, all seven of the brand's products.
        assertEquals(listOf("Sun Shade Windshield", "Mud Flaps Set", "Wheel Cover Set Silver", "Rubber Floor Mats", "Dust Proof Body Cover",
            "Body Cover with Mirror Pockets", "Waterproof Body Cover"), shown(car))
    }

    @Test
    fun pagingLoadsNextPagesAndStopsAfterAnEmptyPage() {
        val car = startApp()
        brand(car, "Roadline", 7)
        // Applying the filter without choosing anything replaces the brand's 7 products with a
        // first page of 10.
        apply(filter(car)) { shown(car).size == 10 }
        scroll(car)
        // Scrolling to the end appends the next page, so 10 rows become 20.
        waitFor("page two") { shown(car).size == 20 }
        sortBy(car, R.id.priceLow, "Dashboard Organizer")
        // A new sort starts again from the first page.
        assertEquals(10, shown(car).size)
        scroll(car)
        waitFor("page two") { shown(car).size == 20 }
        scroll(car)
        // The third page holds only 4 rows: 20 + 4 = 24.
        waitFor("page three") { shown(car).size == 24 }
        assertEquals("Windshield Front Glass", shown(car).last())
        scroll(car)
        // Lets the empty page's reply arrive, since nothing on screen changes to wait for.
        settle()
        scroll(car) // after the empty page at 30 no further page is asked for
        // With the offset still at 30, the rows still at 24 and no error, the last scroll asked
        // nothing more.
        assertEquals(30, products(car).offset)
        assertEquals(24, shown(car).size)
        assertFalse(error(car))
    }

    @Test
    fun filterAppliedBeforeItsDataLoadsCloses() {
        val car = startApp()
        brand(car, "Roadline", 7)
        // Inside replies() every server reply waits on this latch, on the server's thread, so the
        // filter's data is still on its way when Apply is tapped.
        val held = CountDownLatch(1)
        val dialog = replies({ held.await(); it }) {
            click(car, R.id.filter)
            val dialog = products(car).parentFragmentManager.findFragmentByTag("Filter") as DialogFragment
            dialog.requireView().findViewById<View>(R.id.apply).performClick()
            // Released only after the tap, so the held replies arrive while the dialog is closing.
            held.countDown()
            dialog
        }
        waitFor("the dialog to close") { dialog.dialog == null || !dialog.dialog!!.isShowing }
        // Lets the late replies land after the dialog has closed.
        settle()
    }

    @Test
    fun filterNarrowsTheListAndNoMatchShowsError() {
        val car = startApp()
        brand(car, "Roadline", 7)
        var f = filter(car)
        // The price panel is the one shown when the dialog opens.
        assertEquals(View.VISIBLE, f.findViewById<View>(R.id.priceLayout).visibility)
        panel(f, "Brand")
        assertEquals(View.GONE, f.findViewById<View>(R.id.priceLayout).visibility)
        assertEquals(View.VISIBLE, f.findViewById<View>(R.id.brandLayout).visibility)
        check(f, R.id.brandRecycleList, "ClearView")
        panel(f, "Price")
        val bar = f.findViewById<CrystalRangeSeekbar>(R.id.rangeBar)
        // r is 10 dp in pixels, the margin kept at each end of the bar.
        val r = 10 * bar.resources.displayMetrics.density
        // Each event is sent at the bar's vertical middle.
        fun touch(action: Int, x: Float) = bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, bar.height / 2f, 0))
        touch(MotionEvent.ACTION_DOWN, bar.width - r)
        // Drags to r plus 3200/8999 of the width between the two margins; on a bar 1000 px wide
        // with r = 20, x = 20 + 960 × 3200 / 8999 ≈ 361.
        touch(MotionEvent.ACTION_MOVE, r + (bar.width - 2 * r) * 3200 / 8999)
        touch(MotionEvent.ACTION_UP, r + (bar.width - 2 * r) * 3200 / 8999)
        // A pixel position only approximates the value, so within 100 of 3200 passes.
        assertEquals(3200.0, f.findViewById<TextView>(R.id.max).text.toString().toDouble(), 100.0)
        // Brand ClearView with a top price near 3200 leaves two products.
        apply(f) { shown(car).size == 2 }
        assertEquals(listOf("Side Mirror Assembly Left", "Quarter Glass Rear Left"), shown(car))

        f = filter(car)
        panel(f, "Brand")
        check(f, R.id.brandRecycleList, "ClearView")
        panel(f, "Vehicle Model")
        check(f, R.id.modelRecycleList, "Fiesta")
        // This combination of choices matches no product, so the error layout is what the test
        // waits for.
        apply(f) { error(car) }

        f = filter(car)
        panel(f, "Manufacture")
        check(f, R.id.manufactureRecycleList, "Ford")
        panel(f, "Vehicle Year")
        check(f, R.id.yearRecycleList, "2016")
        // First waits for the error to go, then for the exact list, which may fill in later.
        apply(f) { !error(car) }
        waitFor("Ford 2016 parts") { shown(car) == listOf("Rubber Floor Mats", "Chrome Door Handle Cover", "Door Window Glass Front Right") }
    }

    @Test
    fun detailsShowProductTogglesWishAndCartAndBuys() {
        signIn()
        val car = startApp()
        val latest = row(car, R.id.homeList, 1).findViewById<RecyclerView>(R.id.list)
        // The image of the row opens the product's details.
        rowWith(latest, "Rear Spoiler").findViewById<View>(R.id.imageView6).performClick()
        waitFor("the details") { destination(car) == R.id.productDetailsFragment && text(car, R.id.productName) == "Rear Spoiler" }
        assertEquals("₹4199", text(car, R.id.price))
        assertEquals(listOf("IN STOCK", "Steelmax", "Jazz", "Honda"), listOf(R.id.textView16, R.id.brand, R.id.vehicle, R.id.manu).map { text(car, it) })
        assertEquals("1/2", text(car, R.id.imageCount))
        click(car, R.id.rightArrow)
        // A second tap at the last image leaves the counter at 2/2.
        click(car, R.id.rightArrow)
        assertEquals("2/2", text(car, R.id.imageCount))
        click(car, R.id.leftArrow)
        assertEquals("1/2", text(car, R.id.imageCount))

        click(car, R.id.fav)
        waitFor("the wish list") { wishes() == listOf("Rear Spoiler") }
        click(car, R.id.fav)
        // wishes() is empty both before the add and after the removal, so the toast marks that the
        // removal has finished.
        waitFor("the removal") { toast() == "Removed from wish list" }
        assertEquals(emptyList<String>(), wishes())

        click(car, R.id.addcart)
        // The count in the toolbar changes only after the server has taken the item.
        waitFor("the cart") { text(car, R.id.cartCount) == "1" }
        assertEquals("REMOVE FROM CART", text(car, R.id.addcart))
        assertEquals(listOf("Rear Spoiler"), cart())
        click(car, R.id.addcart)
        waitFor("the removal") { text(car, R.id.cartCount) == "0" }
        assertEquals(emptyList<String>(), cart())

        click(car, R.id.descriptionView)
        click(car, R.id.expand_high)
        assertEquals(View.VISIBLE, car.findViewById<View>(R.id.desExpand).visibility)
        assertEquals(View.VISIBLE, car.findViewById<View>(R.id.highlight).visibility)

        click(car, R.id.rating)
        val rating: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(rating.isShowing && texts(rating.window!!.decorView).contains("Rate this product"))
        rating.dismiss()

        // With an empty cart, Buy puts the product in the cart and opens the order summary.
        click(car, R.id.buy)
        waitFor("the order summary") { destination(car) == R.id.orderSummaryFragment && cart() == listOf("Rear Spoiler") }
        settle()
        pass(1000) // the highlights' scroll comes after the page has gone
    }

    @Test
    fun arrowsOfDetailsThatDidNotLoadDoNothing() {
        val car = startApp()
        // Opens details for an id that the test expects to load nothing.
        car.findNavController(R.id.nav_host_fragment).navigate(R.id.productDetailsFragment, bundleOf("product_id" to "999"))
        settle()
        // With no images loaded the arrows neither crash nor leave the page.
        click(car, R.id.rightArrow)
        click(car, R.id.leftArrow)
        assertEquals(R.id.productDetailsFragment, destination(car))
    }

    @Test
    fun productRowTakenOutOfTheCartStaysOutWhenShownAgain() {
        signIn()
        val car = startApp()
        brand(car, "Roadline", 7)
        val list = car.findViewById<RecyclerView>(R.id.productList)
        rows(list)[0].findViewById<View>(R.id.addButton).performClick()
        waitFor("the cart") { cart().size == 1 && rows(list)[0].findViewById<TextView>(R.id.addButton).text == "REMOVE" }
        rows(list)[0].findViewById<View>(R.id.addButton).performClick()
        waitFor("the removal") { cart().isEmpty() && rows(list)[0].findViewById<TextView>(R.id.addButton).text == "ADD TO CART" }
        // Rebinding from the adapter's data shows that the removal changed that data, not only the
        // button's label.
        list.adapter!!.notifyDataSetChanged()
        assertEquals("ADD TO CART", rows(list)[0].findViewById<TextView>(R.id.addButton).text)
    }

    @Test
    fun outOfStockProductShowsSoAndGuestBuyOpensSignIn() {
        val car = startApp()
        brand(car, "ClearView", 5)
        // ClearView lists 5 products, and this one has no stock.
        rowWith(car.findViewById(R.id.productList), "Rear Windshield Glass").findViewById<View>(R.id.imageView6).performClick()
        waitFor("the details") { text(car, R.id.productName) == "Rear Windshield Glass" }
        assertEquals("OUT STOCK", text(car, R.id.textView16))
        assertEquals(Color.RED, car.findViewById<TextView>(R.id.textView16).currentTextColor)
        click(car, R.id.buy)
        val launch = next(car, LaunchActivity::class.java)
        // A guest who taps Buy is sent to LaunchActivity with "LoginPage", while the car activity
        // stays on the details.
        assertEquals("LoginPage", launch.intent.getStringExtra("indent-data"))
        assertEquals(R.id.productDetailsFragment, destination(car))
    }

    /**
     * Depth first, with v itself first in the list.
     */
    private fun allViews(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { allViews(v.getChildAt(it)) } else emptyList()

    /** The search view's text field. */
    private fun searchField(car: CarActivity) = allViews(car.findViewById(R.id.search_view)).filterIsInstance<EditText>().first()

    private fun openSearch(car: CarActivity) {
        click(car, R.id.searchlayout)
        // Waits until the search page is open and its search view is visible.
        waitFor("search") { destination(car) == R.id.searchFragment && car.findViewById<View>(R.id.search_view)?.visibility == View.VISIBLE }
    }

    private fun search(car: CarActivity, query: String) {
        // setText alone asks for suggestions; the search action below submits the query, as the
        // keyboard's search key does.
        searchField(car).setText(query)
        searchField(car).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    @Test
    fun searchSuggestsAndListsResultsWithCartAndWishControls() {
        signIn()
        val car = startApp()
        openSearch(car)
        searchField(car).setText("cover")
        val suggestions = allViews(car.findViewById(R.id.search_view)).filterIsInstance<ListView>().first()
        // The suggestions list sits inside the search view and shows 9 names for "cover".
        waitFor("suggestions") { suggestions.adapter.count == 9 }
        assertEquals("Wheel Cover Set Silver", suggestions.adapter.getItem(0))
        searchField(car).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val list = car.findViewById<RecyclerView>(R.id.productList)
        waitFor("results") { list.adapter?.itemCount == 9 }
        assertEquals("cover", text(car, R.id.pageTitle))
        // After the results arrive the search view is hidden and the query becomes the page title.
        assertEquals(View.GONE, car.findViewById<View>(R.id.search_view).visibility)
        val row = rowWith(list, "Leather Seat Cover Set")
        row.findViewById<View>(R.id.addButton).performClick()
        waitFor("the cart") { cart() == listOf("Leather Seat Cover Set") }
        // The cart can change at the server before the row is rebound, so the label gets its own
        // wait.
        waitFor("the label") { row.findViewById<TextView>(R.id.addButton).text == "REMOVE" }
        row.findViewById<View>(R.id.imageView7).performClick()
        waitFor("the wish list") { toast() == "Added to wish list" }
        assertEquals(listOf("Leather Seat Cover Set"), wishes())
    }

    /**
     * EditText extends TextView, so the input field is excluded to find the ✕ close label.
     */
    private fun close(car: CarActivity) = allViews(car.findViewById(R.id.search_view)).first { it is TextView && it !is EditText && it.text == "✕" }.performClick()

    @Test
    fun searchWithoutResultShowsErrorAndGuestTapOpensSignIn() {
        val car = startApp()
        openSearch(car)
        // Closing search returns to Home.
        close(car)
        waitFor("Home") { destination(car) == R.id.homeFragment }
        openSearch(car)
        search(car, "brake")
        waitFor("no result") { error(car) }
        // Taps the search control again before the second query.
        click(car, R.id.search)
        search(car, "mats")
        val list = car.findViewById<RecyclerView>(R.id.productList)
        waitFor("a result") { !error(car) && list.adapter?.itemCount == 1 }
        // Adding to the cart as a guest starts the sign-in page instead.
        rows(list)[0].findViewById<View>(R.id.addButton).performClick()
        assertEquals("LoginPage", next(car, LaunchActivity::class.java).intent.getStringExtra("indent-data"))
    }
}
