/*
 * Checks Home, the vehicle finder sheet, categories, brands and notifications in CarActivity,
 * seeding the cart through ApiClient.apiServices and confirming taps by reading the server's cart
 * and wish list back. rows forces a RecyclerView to measure and lay out at a fixed 1080-pixel
 * width so that every adapter position has a bound view holder; section, rowWith, name and
 * products read titles from those rows. sheet and findTab read the BottomSheetBehavior state of
 * the bottomSheet in whichever tab is shown.
 */
package com.draroria.cars

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.draroria.cars.data.retrofit.ApiClient
import com.draroria.cars.helper.AppPreference
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Home, find parts by vehicle, categories, brands and the notifications screen. */
class BrowseTest : ShopTest() {

    /**
     * A getter, so ApiClient.apiServices is read on every use; the !! throws if it is not set.
     */
    private val api get() = ApiClient.apiServices!!
    /**
     * Gives the stored user's id, which the server calls only make sense for after signIn.
     */
    private fun userId() = AppPreference.getInstance().getUser().userId

    /** Lays out [list] and returns its rows. */
    private fun rows(list: RecyclerView): List<View> {
        // A height of at most 20000 pixels lets the list grow tall enough to bind all rows at
        // once. The !! below throws if any position has no view holder, for example when the rows
        // need more than that height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /** The rows of the list inside Home's section [section] (0 brands, 1 latest products). */
    private fun section(car: CarActivity, section: Int) = rows(row(car, R.id.homeList, section).findViewById(R.id.list))

    /** The row of [list] whose texts contain [name]. */
    private fun rowWith(list: List<View>, name: String) = list.first { texts(it).contains(name) }

    /**
     * Reads product_name, so the view passed in must be a product row.
     */
    private fun name(row: View) = row.findViewById<TextView>(R.id.product_name).text.toString()

    /** The titles the product list shows once the server has answered. */
    private fun products(car: CarActivity): List<String> {
        // The condition needs at least one row, so an empty list would leave this wait unmet
        // rather than return an empty list.
        waitFor("the products") { (car.findViewById<RecyclerView>(R.id.productList)?.adapter?.itemCount ?: 0) > 0 }
        return rows(car.findViewById(R.id.productList)).map { name(it) }
    }

    /** The state of the vehicle sheet on the tab now shown. */
    private fun sheet(car: CarActivity): Int {
        // The shown tab is the primary navigation fragment inside nav_host_fragment; each tab has
        // its own bottomSheet, so the state read belongs to the current tab.
        val tab = car.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!
        return BottomSheetBehavior.from(tab.requireView().findViewById<View>(R.id.bottomSheet)).state
    }

    /** Taps the bottom bar's middle item, which toggles the vehicle sheet. */
    private fun findTab(car: CarActivity, expect: Int) {
        click(car, R.id.dialogMenu)
        // Each tap toggles the sheet, so calls in a row expect states that alternate, as in
        // findRefusesNoMakeShowsNothingFoundAndReopens.
        assertEquals(expect, sheet(car))
    }

    @Test
    fun homeShowsBannersBrandsLatestProductsAndCounts() {
        signIn()
        // One product at quantity 2 gives a cart count of "1", so the badge counts cart rows, not
        // units.
        api.updateCart(userId(), "3", "2", "").blockingFirst()
        val car = startApp()
        assertEquals("1", text(car, R.id.cartCount))
        assertEquals("0", text(car, R.id.notificationCount))
        val pager = car.findViewById<ViewPager>(R.id.pager)
        assertEquals(2, pager.adapter!!.count)
        assertEquals(2, car.findViewById<TabLayout>(R.id.tab).tabCount)
        // The pager has two banners, and the test goes on once it has moved from the first to the
        // second.
        waitFor("the banner to advance") { pager.currentItem == 1 }

        assertEquals(listOf("Roadline", "Autokraft", "Steelmax", "ClearView"), section(car, 0).map { texts(it).first() })
        val latest = section(car, 1)
        assertEquals("Rear Spoiler", name(latest[0]))
        val spoiler = rowWith(latest, "Rear Spoiler")
        // addButton adds to the cart, imageView7 adds to the wish list and imageView6 opens the
        // product's details; each is confirmed on the server or by the destination.
        spoiler.findViewById<View>(R.id.addButton).performClick()
        waitFor("the cart") { api.getCart(userId()).blockingFirst().data?.cartList?.any { it?.name == "Rear Spoiler" } == true }
        spoiler.findViewById<View>(R.id.imageView7).performClick()
        waitFor("the wish list") { api.getWishList(userId()).blockingFirst().data?.wishlist?.any { it?.title == "Rear Spoiler" } == true }
        spoiler.findViewById<View>(R.id.imageView6).performClick()
        waitFor("details") { destination(car) == R.id.productDetailsFragment }

        car.onBackPressed(); pass(100)
        waitFor("Home") { destination(car) == R.id.homeFragment && car.findViewById<View>(R.id.cartView) != null }
        click(car, R.id.cartView)
        assertEquals(R.id.cartFragment2, destination(car))
        car.onBackPressed(); pass(100)
        waitFor("Home") { car.findViewById<View>(R.id.searchlayout) != null }
        click(car, R.id.searchlayout)
        assertEquals(R.id.searchFragment, destination(car))
    }

    @Test
    fun findPartsByVehicle() {
        signIn()
        val car = startApp()
        // The make, model, year and category picked below narrow the results to exactly one
        // product.
        findTab(car, BottomSheetBehavior.STATE_EXPANDED)
        pick(car, R.id.make, "Toyota")
        pick(car, R.id.vehicleModel, "Corolla")
        pick(car, R.id.yearSpinner, "2019")
        pick(car, R.id.category, "Body Cover")
        click(car, R.id.findParts)
        assertEquals(R.id.findFragment, destination(car))
        assertEquals(listOf("Waterproof Body Cover"), products(car))
        val parts = rows(car.findViewById(R.id.productList))
        parts[0].findViewById<View>(R.id.addButton).performClick()
        waitFor("the cart") { api.getCart(userId()).blockingFirst().data?.cartList?.map { it?.name } == listOf("Waterproof Body Cover") }
        parts[0].findViewById<View>(R.id.imageView7).performClick()
        waitFor("the wish list") { api.getWishList(userId()).blockingFirst().data?.wishlist?.map { it?.title } == listOf("Waterproof Body Cover") }
        parts[0].findViewById<View>(R.id.imageView6).performClick()
        assertEquals(R.id.productDetailsFragment, destination(car))
    }

    @Test
    fun findRefusesNoMakeShowsNothingFoundAndReopens() {
        val car = startApp()
        findTab(car, BottomSheetBehavior.STATE_EXPANDED)
        // Expanded, hidden, expanded again: tapping the middle item opens and closes the sheet.
        findTab(car, BottomSheetBehavior.STATE_HIDDEN)
        findTab(car, BottomSheetBehavior.STATE_EXPANDED)
        click(car, R.id.findParts)
        // Without a make, findParts shows "Required" on make and stays on Home.
        assertEquals("Required", car.findViewById<EditText>(R.id.make).error?.toString())
        assertEquals(R.id.homeFragment, destination(car))
        pick(car, R.id.make, "Ford")
        type(car, R.id.product, "Spoiler")
        click(car, R.id.findParts)
        assertEquals(R.id.findFragment, destination(car))
        // Ford with "Spoiler" has no match, so the find page shows errorLayout.
        waitFor("nothing found") { car.findViewById<View>(R.id.errorLayout)?.visibility == View.VISIBLE }
        car.onBackPressed()
        waitFor("Home") { car.findViewById<RecyclerView>(R.id.homeList)?.adapter != null }
        // After returning to Home, the sheet still opens on the first tap.
        findTab(car, BottomSheetBehavior.STATE_EXPANDED)
    }

    @Test
    fun partlyTypedVehicleNamesLookUpNothingOnEveryTab() {
        signIn()
        val car = startApp()
        // There are no assertions: each tab passes as long as picking a make and then typing
        // partial make and model names raises nothing before settle returns.
        for (tab in listOf(R.id.homeFragment, R.id.categoryFragment, R.id.myorderFragment, R.id.accountFragment)) {
            car.findViewById<BottomNavigationView>(R.id.bottomView).selectedItemId = tab
            pass(50)
            pick(car, R.id.make, "Toyota")
            type(car, R.id.make, "Toy")
            type(car, R.id.vehicleModel, "Cor")
            settle()
        }
    }

    @Test
    fun repositoryWithoutAServiceSendsNothing() {
        // With both arguments null, both lists keep a null value.
        val respository = CarRespository(null, null)
        assertNull(respository.privateGetHomeList().value)
        assertNull(respository.privateGetCategoryList().value)
    }

    @Test
    fun categoryOpensItsProducts() {
        val car = startApp()
        click(car, R.id.categoryFragment)
        waitFor("categories") { car.findViewById<RecyclerView>(R.id.categoryList)?.adapter != null }
        val categories = rows(car.findViewById(R.id.categoryList))
        // Categories appear in the server's order; "Car Glass" opens its five products.
        assertEquals(listOf("Wheel", "Interior", "Body Cover", "Exterior", "Car Glass"), categories.map { texts(it).first() })
        rowWith(categories, "Car Glass").performClick()
        assertEquals(R.id.productFragment, destination(car))
        assertEquals(listOf("Windshield Front Glass", "Rear Windshield Glass", "Door Window Glass Front Right", "Quarter Glass Rear Left",
            "Sun Shade Windshield"), products(car))
    }

    @Test
    fun brandsOpenTheirProducts() {
        val car = startApp()
        // Brand rows come from Home's section 0; Steelmax opens its six products.
        rowWith(section(car, 0), "Steelmax").performClick()
        assertEquals(R.id.productFragment, destination(car))
        assertEquals(listOf("Alloy Wheel 15 inch", "Steel Wheel Rim 14 inch", "Alloy Wheel 17 inch Black", "Front Bumper Guard", "Rear Spoiler",
            "Wheel Lug Nut Set"), products(car))
        car.onBackPressed(); pass(100)
        waitFor("Home") { car.findViewById<RecyclerView>(R.id.homeList)?.adapter != null }
        // The section's more control opens the full brand page, a grid with two columns.
        row(car, R.id.homeList, 0).findViewById<View>(R.id.more).performClick()
        assertEquals(R.id.brandFragment, destination(car))
        waitFor("brands") { car.findViewById<RecyclerView>(R.id.brandList)?.adapter != null }
        val list = car.findViewById<RecyclerView>(R.id.brandList)
        assertEquals(2, (list.layoutManager as GridLayoutManager).spanCount)
        rowWith(rows(list), "ClearView").performClick()
        assertEquals(R.id.productFragment, destination(car))
        assertEquals(listOf("Side Mirror Assembly Left", "Windshield Front Glass", "Rear Windshield Glass", "Door Window Glass Front Right",
            "Quarter Glass Rear Left"), products(car))
    }

    @Test
    fun bellOpensNotifications() {
        val car = startApp()
        // imageView2 is the bell icon, which opens the notifications page titled "Notifications".
        click(car, R.id.imageView2)
        assertEquals(R.id.notificationFragment, destination(car))
        pass(100)
        assertEquals("Notifications", text(car, R.id.pageTitle))
    }
}
