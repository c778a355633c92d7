/*
 * Shows a category list plus a hidden bottom-sheet search form where the user picks make, model,
 * year and category and types a product, then navigates to a find screen with the chosen ids.
 * HomeVM LiveData supply the manufacturer cache, the cart count and the categories. Typing or
 * picking a make of three or more characters requests that make's vehicles, and doing the same for
 * a model requests its years, so the picker lists fill in a chain. A local "search_vehicle"
 * broadcast, registered in onCreate and removed in onDestroy, flips the sheet between hidden and
 * expanded. Each picker field opens a ListPopupWindow that writes the chosen label into its
 * EditText, which fires that field's text watcher.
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

import com.draroria.cars.CarActivity
import com.draroria.cars.CarFactory
import com.draroria.cars.CarRespository
import com.draroria.cars.R
import com.draroria.cars.data.models.request.Input
import com.draroria.cars.data.models.response.ManufacturerItem
import com.draroria.cars.data.models.response.VehicleItem
import com.draroria.cars.data.models.response.YearlistItem
import com.draroria.cars.data.retrofit.ApiClient
import com.draroria.cars.helper.Helper
import com.draroria.cars.helper.SUCCESS
import com.draroria.cars.helper.validate
import com.draroria.cars.pages.adapters.CategoryAdapter
import com.draroria.cars.pages.adapters.SpinnerListAdapter
import com.draroria.cars.vm.HomeVM
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.android.synthetic.main.category_fragment.*

class CategoryFragment : Fragment() {
    // Assigned in onViewCreated and null before that, so every use goes through a safe call.
    var vModel: HomeVM? = null
    // Replaced whenever the matching LiveData emits and null until the first response, in which
    // case the picker for that field shows no popup.
    var manufacturerList: List<ManufacturerItem?>? = null
    var vehicleList: List<VehicleItem?>? = null
    var yearList: List<YearlistItem?>? = null
    var behaviour: BottomSheetBehavior<FrameLayout>? = null
    // Tracks the state this fragment last set on the sheet; it is not read back from behaviour.
    var isExpand = false
    // Fixed labels for the category picker; the chosen label is sent as text, not as an id.
    var categoryFindList = arrayListOf("Wheel", "Interior", "Body Cover", "Exterior", "Car Glass")


    // Toggles the bottom sheet each time a "search_vehicle" broadcast arrives
    private val mMessageReceiver = object : BroadcastReceiver() {
        // behaviour is null until initControl runs, so a broadcast arriving earlier throws inside
        // the try and the catch turns it into a no-op.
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

    override fun onCreate(savedInstanceState: Bundle?) {
        // Paired with the unregister in onDestroy, so the receiver lives for the whole fragment
        // rather than just its view.
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(
            mMessageReceiver,
            IntentFilter("search_vehicle")
        )
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.category_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ViewModelProviders returns the HomeVM already stored for this fragment when there is one
        // and only asks the factory otherwise.
        vModel = ViewModelProviders.of(
            this, CarFactory(
                HomeVM(
                    CarRespository.getInstance(
                        activity, ApiClient.apiServices
                    )
                )
            )
        )
            .get(HomeVM::class.java)
        initControl()
    }

    private fun initControl() {
        (activity as CarActivity).open()
        // The sheet starts hidden with isExpand reset to match, so the first broadcast expands it.
        behaviour = BottomSheetBehavior.from(bottomSheet)
        behaviour!!.state = BottomSheetBehavior.STATE_HIDDEN
        isExpand = false
        categoryList.layoutManager = LinearLayoutManager(activity!!)
        categoryList.isNestedScrollingEnabled = false
        pageTitle.text = "Category List"
        // Only caches the manufacturers; the make popup and the find lookup read the cache later.
        vModel?.manufacturer?.observe(this, Observer {
            it?.data?.manufacturer?.let {
                manufacturerList = it
            }
        })

        vModel?.count?.observe(this, Observer {
            it?.data?.let {
                cartCount.text = it.cartCount
            }
        })
        // The loader is hidden on the first categoryList emission, whether it succeeds or fails.
        Helper.showLoading(activity)
        vModel?.categoryList?.observe(this, Observer {
            Helper.hideLoading()
            // The list is shown only when the status is SUCCESS and at least one category came
            // back; any other outcome shows the error layout instead.
            if (it?.status == SUCCESS && !it.data!!.category!!.isEmpty()) {
                categoryList.adapter = CategoryAdapter(activity!!, it.data?.category!!)
                errorLayout.visibility = View.GONE
            } else {
                errorLayout.visibility = View.VISIBLE
            }
        })

        imageView2.setOnClickListener {
            Navigation.findNavController(view!!)
                .navigate(R.id.action_categoryFragment_to_searchFragment)
        }
        imageView3.setOnClickListener {
            Navigation.findNavController(view!!)
                .navigate(R.id.action_categoryFragment_to_cartFragment2)
        }



        make.setOnClickListener {
            // Labels are rebuilt from the cached list on each click, so the popup reflects the
            // latest response.
            showListPopup(it, manufacturerList?.map { it!!.manufacturerName!! })
        }
        vehicleModel.setOnClickListener {
            showListPopup(it, vehicleList?.map { it!!.vehicleName!! })
        }
        yearSpinner.setOnClickListener {
            showListPopup(it, yearList?.map { it!!.year!! })
        }
        category.setOnClickListener {
            showListPopup(it, categoryFindList)
        }
        findParts.setOnClickListener {
            // Only the make field is validated; model, year, category and product may be blank.
            if (make.validate()) {

                // single throws when nothing or more than one item matches, and the catch turns
                // both cases into "". For example, a typed make absent from the list, or listed
                // twice, sends an empty MAKE.
                val manufactureId =
                    try {
                        manufacturerList?.single { it?.manufacturerName == make.text.toString() }?.manufactureId
                            ?: ""
                    } catch (e: Exception) {
                        ""
                    }
                val vehicleId = try {
                    vehicleList?.single { it?.vehicleName == vehicleModel.text.toString() }?.vehicleId
                        ?: ""
                } catch (e: Exception) {
                    ""
                }
                // The year label is matched, but its yearId is what gets sent.
                val year = try {
                    yearList?.single { it?.year == yearSpinner.text.toString() }?.yearId ?: ""
                } catch (e: Exception) {
                    ""
                }

                val categoryText = category.text.toString()
                val product = this.product.text.toString()
                // MAKE, MODEL and YEAR carry looked-up ids, while CATEGORY and PRODUCT carry the
                // raw field text.
                val data = bundleOf(
                    "MAKE" to manufactureId,
                    "MODEL" to vehicleId,
                    "YEAR" to year,
                    "CATEGORY" to categoryText,
                    "PRODUCT" to product
                )
                Navigation.findNavController(view!!)
                    .navigate(R.id.action_categoryFragment_to_findFragment, data)
                // The form is cleared after navigating, and the resulting empty text reaching the
                // watchers is ignored by their length check.
                make.text = null
                vehicleModel.text = null
                yearSpinner.text = null
                category.text = null
                this.product.text = null
            }
        }

        make.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only text of three or more characters triggers a request: "BM" does nothing,
                // while "BMW" does. singleOrNull yields null for no match or several matches, so
                // the id falls back to 0 and "0" is sent.
                if (s.toString().isNotEmpty() && s.toString().length > 2) {
                    val vehicles = vModel?.getVehicle(
                        Input(
                            manufacturerId = (manufacturerList?.singleOrNull { it!!.manufacturerName!! == s.toString() }?.manufactureId
                                ?: 0).toString()
                        )
                    )
                    // A new observer is attached on every qualifying change, and the latest
                    // emission overwrites vehicleList.
                    vehicles?.observe(this@CategoryFragment, Observer {
                        it?.data?.vehicle?.let {
                            vehicleList = it
                        }
                    })
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

        })

        vehicleModel.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().isNotEmpty() && s.toString().length > 2) {
                    // The model's vehicleId is passed in Input's manufacturerId field, falling
                    // back to "0" when the name does not match exactly one vehicle.
                    val years = vModel?.getYear(
                        Input(
                            manufacturerId = (vehicleList?.singleOrNull { it!!.vehicleName!! == s.toString() }?.vehicleId
                                ?: 0).toString()
                        )
                    )
                    // Overwrites yearList on each emission, which is what the year picker and the
                    // YEAR lookup then read.
                    years?.observe(this@CategoryFragment, Observer {
                        it?.data?.yearlist?.let {
                            yearList = it
                        }
                    })
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

        })
    }

    // A null list means the data has not arrived yet, so no popup is shown.
    private fun showListPopup(anchor: View, list: List<String>?) {
        list?.let {
            val popup = ListPopupWindow(activity!!)
            popup.anchorView = anchor
            popup.setAdapter(
                SpinnerListAdapter(
                    activity!!,
                    it,
                    anchor,
                    object : SpinnerListAdapter.SpinnerListItemClickLisener {
                        override fun itemClicked(selectedData: String, anchor: View) {
                            (anchor as EditText).setText(selectedData)
                            popup.dismiss()
                        }
                    })
            )
            popup.show()
        }

    }


    override fun onDestroy() {
        // Removes the receiver registered in onCreate.
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(mMessageReceiver)
        super.onDestroy()
    }
}
