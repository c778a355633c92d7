/*
 * Drives a home screen with a banner slider, a product list and a linked make, model and year
 * search. HomeVM is built once the view exists, and initControl, run from both onViewCreated and
 * onResume, observes its LiveData. Manufacturer data fills the make popup, and home data fills the
 * slider, list and counters and starts a Timer that moves the slider. Picking a make sets that
 * field's text, whose watcher asks for vehicles; picking a vehicle then asks for years, so each
 * popup stays empty until the step before it has loaded. A local "search_vehicle" broadcast
 * toggles the search bottom sheet, and find-parts turns the chosen names back into ids for
 * navigation.
 */
package com.draroria.cars.pages

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ListPopupWindow
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.draroria.cars.CarActivity
import com.draroria.cars.CarFactory
import com.draroria.cars.CarRespository
import com.draroria.cars.R
import com.draroria.cars.data.models.request.Input
import com.draroria.cars.data.models.response.ManufacturerItem
import com.draroria.cars.data.models.response.Model
import com.draroria.cars.data.models.response.VehicleItem
import com.draroria.cars.data.models.response.YearlistItem
import com.draroria.cars.data.retrofit.ApiClient
import com.draroria.cars.helper.Helper
import com.draroria.cars.helper.SUCCESS
import com.draroria.cars.helper.validate
import com.draroria.cars.pages.adapters.HomeAdapter
import com.draroria.cars.pages.adapters.SliderAdapter
import com.draroria.cars.pages.adapters.SpinnerListAdapter
import com.draroria.cars.vm.HomeVM
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.android.synthetic.main.home_fragment.*
import java.util.Timer
import java.util.TimerTask

class HomeFragment : Fragment() {

    /**
     * Set in onViewCreated before initControl first runs, so the safe calls on it in initControl
     * and onResume find it filled.
     */
    var vModel: HomeVM? = null
    /**
     * Each of these lists stays null until its first non-null response, and showListPopup shows
     * nothing for a null list.
     */
    var manufacturerList: List<ManufacturerItem?>? = null
    var vehicleList: List<VehicleItem?>? = null
    var yearList: List<YearlistItem?>? = null
    var behaviour: BottomSheetBehavior<FrameLayout>? = null
    /**
     * Mirrors the bottom sheet: it is true only after the receiver expands the sheet, and
     * initControl resets it to false when it hides the sheet.
     */
    var isExpand: Boolean = false
    /**
     * timerPager replaces this with a fresh Timer, because a cancelled Timer cannot be scheduled
     * again.
     */
    var mTimer = Timer()
    /**
     * Lets timerPager start the slider only once per initControl run; initControl and onDestroy
     * set it back to true.
     */
    var timerLoad = true

    var categoryList = arrayListOf<String>("Wheel", "Interior", "Body Cover", "Exterior", "Car Glass")

    /**
     * Each "search_vehicle" broadcast flips the sheet from hidden to expanded or back. If
     * behaviour is still null, the !! throws, the catch discards it and isExpand is left
     * unchanged.
     */
    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                if (isExpand) {
                    behaviour!!.state = BottomSheetBehavior.STATE_HIDDEN
                    isExpand = false
                } else {
                    behaviour!!.state = BottomSheetBehavior.STATE_EXPANDED
                    isExpand = true
                }
            } catch (e: Exception) {

            }

        }
    }

    /**
     * Later calls made while timerLoad is false do nothing, so repeated home data does not stack
     * several timers on the same pager.
     */
    private fun timerPager(viewPager: ViewPager) {
        if (timerLoad) {
            timerLoad = false
            mTimer.cancel()
            mTimer.purge()
            mTimer = Timer()
            val task = object : TimerTask() {
                override fun run() {

                    // A TimerTask runs on the Timer's background thread, so each page change is
                    // posted to the UI thread.
                    activity!!.runOnUiThread(object : Runnable {
                        override fun run() {
                            try {
                                // Wraps at the end: with 3 banners, item 2 goes to 0, and any
                                // other item n goes to n+1. A missing adapter throws here, and the
                                // catch stops the timer.
                                if (viewPager.currentItem == viewPager.adapter!!.count - 1) {
                                    viewPager.currentItem = 0
                                } else {
                                    viewPager.currentItem = viewPager.currentItem + 1
                                }
                            } catch (e: Exception) {
                                mTimer.cancel()
                                mTimer.purge()
                            }
                        }
                    })
                }
            }
            try {
                // The first page change comes 300 ms after scheduling, then one every 2000 ms.
                mTimer.schedule(task, 300, 2000)
            } catch (e: Exception) {
                mTimer.cancel()
                mTimer.schedule(task, 300, 2000)
            }
        }
    }

    /**
     * Undoes the registration made in onCreate; both calls need an attached activity because of
     * activity!!.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(activity!!)
            .unregisterReceiver(mMessageReceiver)
        timerLoad = true
        mTimer.cancel()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // The slider stops with its view; the next view's banners start a new timer.
        mTimer.cancel()
        super.onDestroyView()
    }

    /**
     * initControl runs again on every resume, so the sheet is hidden again and loading is shown
     * until the homeList observer fires.
     */
    override fun onResume() {
        super.onResume()
        initControl()
        // The cart counter changes only when the count response carries data; otherwise the old
        // text stays.
        vModel?.count?.observe(this, Observer<Model> {
            if (it?.data != null) {
                cartCount.text = it.data.cartCount
            }
        })
    }

    /**
     * Registered before super.onCreate and removed in onDestroy, so the receiver lives for the
     * whole fragment rather than only its view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(
            mMessageReceiver,
            IntentFilter("search_vehicle")
        )
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.home_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // CarFactory receives an already built HomeVM, and the provider scopes the view model it
        // returns to this fragment.
        vModel = ViewModelProviders.of(
            this, CarFactory(
                HomeVM(
                    CarRespository.getInstance(
                        activity, ApiClient.apiServices
                    )
                )
            )
        ).get(HomeVM::class.java)
        initControl()
    }

    /**
     * Runs from onViewCreated and again from each onResume; the setOnClickListener calls replace
     * earlier listeners, while the text watchers are guarded by make's tag below.
     */
    private fun initControl() {
        Helper.showLoading(activity)
        // bottomSheet has to be in the inflated view, so this can only run after onViewCreated.
        behaviour = BottomSheetBehavior.from(bottomSheet)
        behaviour!!.state = BottomSheetBehavior.STATE_HIDDEN
        isExpand = false
        // Reopens the timerPager gate so that the next home data restarts the slider that
        // onDestroyView stopped.
        timerLoad = true
        vModel?.manufacturer?.observe(this, Observer<Model> {
            // The previous list is kept when a response has no manufacturers.
            if (it?.data?.manufacturer != null) {
                manufacturerList = it?.data?.manufacturer
            }
        })
        vModel?.homeList?.observe(this, Observer<Model> {
            Helper.hideLoading()
            // Loading is hidden on any result, but the screen is filled only on SUCCESS.
            if (it?.status == SUCCESS) {
                pager.adapter = SliderAdapter(activity!!, it!!.data?.banner)
                pager.setPageTransformer(false, object : ViewPager.PageTransformer {
                    override fun transformPage(v: View, pos: Float) {
                        // Scales pages by their distance from the centre: pos 0 gives coefficient
                        // 1 (scaleX 1.1, scaleY 1.0), pos ±0.5 gives 0.5 (0.85, 0.75), and pos ±1
                        // gives 0 (0.6, 0.5).
                        val coefficient = Math.abs(Math.abs(pos) - 1)
                        v.scaleX = coefficient / 2 + 0.6f
                        v.scaleY = coefficient / 2 + 0.5f
                    }
                })
                pager.currentItem = 0
                tab.setupWithViewPager(pager)
                homeList.layoutManager = LinearLayoutManager(activity)
                homeList.isNestedScrollingEnabled = false
                homeList.adapter = HomeAdapter(activity!!, it.data!!, vModel!!)

                cartCount.text = it.data.cartCount
                notificationCount.text = it.data.notiCount

                // Called after the adapter is set, because the timer task reads the adapter's
                // count.
                timerPager(pager)
            }
        })

        (activity as CarActivity).open()

        cartView.setOnClickListener {
            Navigation.findNavController(view!!).navigate(R.id.action_homeFragment_to_cartFragment2)
        }

        searchlayout.setOnClickListener {
            Navigation.findNavController(view!!).navigate(R.id.action_homeFragment_to_searchFragment)
        }

        imageView2.setOnClickListener {
            Navigation.findNavController(view!!).navigate(R.id.action_homeFragment_to_notificationFragment)
        }

        //vehicle
        make.setOnClickListener {
            showListPopup(
                make,
                manufacturerList?.map { it!!.manufacturerName!! })
        }

        vehicleModel.setOnClickListener {
            showListPopup(
                vehicleModel,
                vehicleList?.map { it!!.vehicleName!! })
        }

        yearSpinner.setOnClickListener {
            showListPopup(
                yearSpinner,
                yearList?.map { it!!.year!! })
        }

        category.setOnClickListener {
            showListPopup(category, categoryList)
        }

        findParts.setOnClickListener {
            // The ids are looked up and the fields cleared only when make.validate() returns true.
            if (make.validate()) {
                // single throws when no entry, or more than one, matches the typed name; the catch
                // turns that into "", so an unknown or repeated name is sent as an empty id.
                val makeId = try {
                    (manufacturerList?.single { it?.manufacturerName == make.text.toString() }?.manufactureId ?: "").toString()
                } catch (e: Exception) {
                    ""
                }
                val model = try {
                    (vehicleList?.single { it?.vehicleName == vehicleModel.text.toString() }?.vehicleId ?: "").toString()
                } catch (e: Exception) {
                    ""
                }
                val year = try {
                    (yearList?.single { it?.year == yearSpinner.text.toString() }?.yearId ?: "").toString()
                } catch (e: Exception) {
                    ""
                }
                val categoryText = category.text.toString()
                val productText = product.text.toString()

                // Every value is passed as a String, so the destination receives "" for any id
                // that could not be resolved.
                Navigation.findNavController(view!!).navigate(
                    R.id.action_homeFragment_to_findFragment,
                    bundleOf(
                        "MAKE" to makeId, "MODEL" to model, "YEAR" to year, "CATEGORY" to categoryText,
                        "PRODUCT" to productText
                    )
                )

                // Clearing make and vehicleModel also fires their watchers, which ignore text
                // shorter than three characters.
                make.setText(null)
                vehicleModel.setText(null)
                yearSpinner.setText(null)
                category.setText(null)
                product.setText(null)
            }
        }

        // The text watchers below are added once per view; a resume of the same view keeps them.
        if (make.tag != null) return
        make.tag = "watched"
        make.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Each edit that leaves three or more characters sends a request and adds an observer
            // on the LiveData it returns. For example, typing "Abc" when no manufacturer has that
            // exact name sends id "0".
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().isNotEmpty() && s.toString().length > 2) {
                    // If manufacturerList is null or no single name matches, id 0 is sent.
                    vModel?.getVehicle(Input(manufacturerId = (manufacturerList?.singleOrNull { it!!.manufacturerName!! == s.toString() }?.manufactureId ?: 0).toString()))
                        ?.observe(this@HomeFragment, Observer<Model> {
                            if (it?.data?.vehicle != null) {
                                vehicleList = it?.data?.vehicle
                            }
                        })
                }
            }

        })

        vehicleModel.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Uses the same three-character rule as the make watcher; the vehicle id lookup
                // depends on vehicleList from the make step.
                if (s.toString().isNotEmpty() && s.toString().length > 2) {
                    // The selected vehicle's id is sent in Input's manufacturerId field. The result
                    // fills yearList for the year popup.
                    vModel?.getYear(Input(manufacturerId = (vehicleList?.singleOrNull { it!!.vehicleName!! == s.toString() }?.vehicleId ?: 0).toString()))
                        ?.observe(this@HomeFragment, Observer<Model> {
                            // The previous years are kept when a response has none.
                            if (it?.data?.yearlist != null) {
                                yearList = it?.data?.yearlist
                            }
                        })
                }
            }
        })
    }

    /**
     * A null list, as when the step before has not loaded yet, shows nothing; otherwise each click
     * builds a new popup.
     */
    private fun showListPopup(anchor: View, list: List<String>?) {
        if (list != null) {
            val window = ListPopupWindow(activity!!)
            window.anchorView = anchor
            window.setAdapter(
                SpinnerListAdapter(
                    activity!!,
                    list,
                    anchor,
                    object : SpinnerListAdapter.SpinnerListItemClickLisener {
                        // Setting the text fires the field's TextWatcher, which for make and
                        // vehicleModel starts the next lookup in the chain.
                        override fun itemClicked(selectedData: String, anchor: View) {
                            (anchor as EditText).setText(selectedData)
                            window.dismiss()
                        }

                    })
            )
            window.show()
        }

    }
}
