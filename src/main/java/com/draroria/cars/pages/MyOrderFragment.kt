/*
 * Shows the user's order list and a hidden bottom-sheet form for finding parts by make, model,
 * year, category and product. A fragment-scoped HomeVM supplies manufacturers, the cart count and
 * orders as LiveData that initControl observes. Typing in the make field requests vehicles, and
 * typing in the model field requests years; each result replaces the list that the next field's
 * popup offers. A local "search_vehicle" broadcast toggles the sheet; the receiver is registered
 * in onCreate and unregistered in onDestroy. Find Parts maps the chosen names back to ids,
 * navigates with them in a bundle, then clears the form.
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
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListPopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.draroria.cars.CarActivity
import com.draroria.cars.CarFactory
import com.draroria.cars.CarRespository
import com.draroria.cars.R
import com.draroria.cars.adapters.MyorderAdapter
import com.draroria.cars.data.models.request.Input
import com.draroria.cars.data.models.response.ManufacturerItem
import com.draroria.cars.data.models.response.VehicleItem
import com.draroria.cars.data.models.response.YearlistItem
import com.draroria.cars.data.retrofit.ApiClient
import com.draroria.cars.helper.Helper
import com.draroria.cars.helper.SUCCESS
import com.draroria.cars.helper.validate
import com.draroria.cars.pages.adapters.SpinnerListAdapter
import com.draroria.cars.vm.HomeVM
import com.google.android.material.bottomsheet.BottomSheetBehavior

class MyOrderFragment : Fragment() {

    /**
     * Assigned in onViewCreated; until then every ?. call on it does nothing.
     */
    var vModel: HomeVM? = null
    /**
     * Tracks the sheet state the code itself last set; the receiver flips this flag rather than
     * reading behaviour.state.
     */
    var isExpand: Boolean = false
    var behaviour: BottomSheetBehavior<FrameLayout>? = null
    /**
     * Filled by the manufacturer observer and kept null until data arrives, so the make popup does
     * not open before then.
     */
    var manufacturerList: List<ManufacturerItem?>? = null
    /**
     * Replaced by each vehicle response from the make field's watcher.
     */
    var vehicleList: List<VehicleItem?>? = null
    /**
     * Replaced by each year response from the model field's watcher.
     */
    var yearList: List<YearlistItem?>? = null
    /**
     * Fixed local options; the chosen text itself, not an id, is passed on as CATEGORY.
     */
    var categoryList: ArrayList<String> =
        arrayListOf("Wheel", "Interior", "Body Cover", "Exterior", "Car Glass")

    override fun onCreate(savedInstanceState: Bundle?) {
        // The receiver stays registered for the fragment's whole life, not just while the view
        // exists, and is paired with the unregister call in onDestroy.
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(
            mMessageReceiver,
            IntentFilter("search_vehicle")
        )
        super.onCreate(savedInstanceState)
    }

    // Toggles the search bottom sheet whenever a "search_vehicle" broadcast arrives.
    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // A broadcast that arrives before initControl has set behaviour makes the !! throw; the
        // empty catch swallows it and leaves isExpand unchanged.
        override fun onReceive(context: Context, intent: Intent) {
            try {
                if (isExpand) {
                    behaviour!!.state = BottomSheetBehavior.STATE_HIDDEN
                    isExpand = false

                } else {
                    behaviour!!.state = BottomSheetBehavior.STATE_EXPANDED
                    isExpand = true
                }
            } catch (ex: Exception) {

            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.myorder_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The ViewModel is scoped to this fragment, so observers added below share one HomeVM for
        // as long as the fragment lives.
        vModel = ViewModelProviders.of(this, CarFactory(HomeVM(CarRespository.getInstance(activity,
            ApiClient.apiServices)))).get(HomeVM::class.java)

        initControl()
    }

    private fun initControl() {
        (activity as CarActivity).open()

        val title = requireView().findViewById<TextView>(R.id.pageTitle)
        title.text = "My Order"

        requireView().findViewById<RecyclerView>(R.id.productview).layoutManager =
            LinearLayoutManager(activity!!)
        requireView().findViewById<RecyclerView>(R.id.productview).isNestedScrollingEnabled = false

        // The sheet starts hidden with isExpand false to match, so the first broadcast expands it.
        behaviour = BottomSheetBehavior.from(requireView().findViewById<FrameLayout>(R.id.bottomSheet))
        behaviour!!.state = BottomSheetBehavior.STATE_HIDDEN
        isExpand = false

        vModel?.manufacturer?.observe(viewLifecycleOwner, Observer {
            // A response without manufacturers leaves the previous list in place.
            if (it?.data?.manufacturer != null) this.manufacturerList = it?.data?.manufacturer
        })

        vModel?.count?.observe(viewLifecycleOwner, Observer {
            if (it?.data != null) {
                // The count is only updated when the response carries data; otherwise the old text
                // stays.
                requireView().findViewById<TextView>(R.id.cartCount).text = it.data?.cartCount
            }
        })


        // The spinner is shown before observing and hidden on the first emission, whatever its
        // status.
        Helper.showLoading(activity)
        vModel?.orderList?.observe(viewLifecycleOwner, Observer {
            Helper.hideLoading()
            // A non-success status or an empty order list shows the error layout. A success whose
            // data or orderlist is null throws at the !! calls.
            if (it?.status != null && it?.status == SUCCESS) {
                if (it!!.data!!.orderlist!!.isNotEmpty()) {
                    // Each successful non-empty emission installs a fresh adapter rather than
                    // updating the old one.
                    requireView().findViewById<RecyclerView>(R.id.productview).adapter =
                        MyorderAdapter(activity!!, it!!.data!!.orderlist!!)
                    requireView().findViewById<ConstraintLayout>(R.id.errorLayout).visibility =
                        View.GONE
                } else
                    requireView().findViewById<ConstraintLayout>(R.id.errorLayout).visibility =
                        View.VISIBLE
            } else
                requireView().findViewById<ConstraintLayout>(R.id.errorLayout).visibility =
                    View.VISIBLE
        })

        // findNavController(view!!) relies on the fragment's view still existing when the click
        // arrives.
        requireView().findViewById<ImageView>(R.id.imageView2).setOnClickListener {
            Navigation.findNavController(view!!)
                .navigate(R.id.action_myorderFragment_to_searchFragment)
        }

        requireView().findViewById<ImageView>(R.id.imageView3).setOnClickListener {
            Navigation.findNavController(view!!)
                .navigate(R.id.action_myorderFragment_to_cartFragment2)
        }

        requireView().findViewById<EditText>(R.id.make).setOnClickListener {
            // The popup offers the latest manufacturer names; a null item or name throws inside
            // map.
            showListPopup(
                requireView().findViewById<EditText>(R.id.make),
                manufacturerList?.map { it?.manufacturerName!! })
        }

        requireView().findViewById<EditText>(R.id.vehicleModel).setOnClickListener {
            showListPopup(
                requireView().findViewById<EditText>(R.id.vehicleModel),
                vehicleList?.map { it?.vehicleName!! })
        }

        requireView().findViewById<EditText>(R.id.yearSpinner).setOnClickListener {
            showListPopup(
                requireView().findViewById(R.id.yearSpinner),
                yearList?.map { it?.year!! })
        }

        requireView().findViewById<EditText>(R.id.category).setOnClickListener {
            showListPopup(
                requireView().findViewById(R.id.category),
                categoryList
            )
        }

        requireView().findViewById<Button>(R.id.findParts).setOnClickListener {
            // Nothing happens unless the make field passes validate(); the other fields may stay
            // empty.
            if (requireView().findViewById<EditText>(R.id.make).validate()) {
                var manufactureId = ""
                var vehicleId = ""
                var yearId = ""
                var category = ""
                var product = ""
                try {
                    // single throws when no name matches or more than one does, and the catch then
                    // leaves the id as "". For example, typing "BMW" by hand when the list lacks
                    // it sends MAKE as "".
                    var data =
                        manufacturerList?.single { it?.manufacturerName == requireView().findViewById<EditText>(R.id.make).text.toString() }
                    manufactureId = (data?.manufactureId ?: "").toString()
                } catch (ex: Exception) {
                }
                try {
                    var data =
                        vehicleList?.single { it?.vehicleName == requireView().findViewById<EditText>(R.id.vehicleModel).text.toString() }
                    vehicleId = (data?.vehicleId ?: "").toString()
                } catch (ex: Exception) {
                }
                try {
                    var data =
                        yearList?.single { it?.year == requireView().findViewById<EditText>(R.id.yearSpinner).text.toString() }
                    yearId = (data?.yearId ?: "").toString()
                } catch (ex: Exception) {
                }
                // Category and product are sent as typed text, with no lookup.
                category = requireView().findViewById<EditText>(R.id.category).text.toString()
                product = requireView().findViewById<EditText>(R.id.product).text.toString()

                // The bundle is built before the fields are cleared. Clearing with setText(null)
                // then fires the TextWatchers with empty text, which their length check ignores.
                Navigation.findNavController(view!!)
                    .navigate(
                        R.id.action_myorderFragment_to_findFragment, bundleOf(
                            "MAKE" to manufactureId,
                            "MODEL" to vehicleId,
                            "YEAR" to yearId,
                            "CATEGORY" to category,
                            "PRODUCT" to product
                        )
                    )
                requireView().findViewById<EditText>(R.id.make).setText(null)
                requireView().findViewById<EditText>(R.id.vehicleModel).setText(null)
                requireView().findViewById<EditText>(R.id.yearSpinner).setText(null)
                requireView().findViewById<EditText>(R.id.category).setText(null)
                requireView().findViewById<EditText>(R.id.product).setText(null)
            }
        }


        // Loads the vehicles of the chosen manufacturer.
        requireView().findViewById<EditText>(R.id.make).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only text longer than 2 characters triggers a lookup, for example "BMW" but not
                // "VW". If manufacturerList is null or no single name matches, "0" is sent as the
                // manufacturer id.
                if (s.toString().length > 0 && s.toString().length > 2) {
                    // Each qualifying keystroke calls getVehicle again and observes the LiveData
                    // it returns, tied to the view lifecycle. A list item whose name is null
                    // throws at the !! inside singleOrNull.
                    vModel?.getVehicle(
                        Input(
                            manufacturerId = manufacturerList?.singleOrNull { it!!.manufacturerName!! == s.toString() }?.manufactureId
                                ?: 0.toString()
                        )
                    )?.observe(viewLifecycleOwner, Observer {
                        // A response without vehicles keeps the previous vehicleList, so the model
                        // popup can still show vehicles of an earlier make.
                        if (it?.data?.vehicle != null) vehicleList = it?.data?.vehicle
                    })
                }
            }
        })

        // Loads the years of the chosen vehicle model.
        requireView().findViewById<EditText>(R.id.vehicleModel).addTextChangedListener(object:TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Uses the same length rule as the make field, so picking a two-character model
                // such as "X5" requests no years.
                if (s.toString().length > 0 && s.toString().length > 2) {
                    // The vehicle id is sent in Input's manufacturerId field.
                    vModel?.getYear(
                        Input(
                            manufacturerId = vehicleList?.singleOrNull { it!!.vehicleName!! == s.toString() }?.vehicleId
                                ?: 0.toString()
                        )
                    )?.observe(viewLifecycleOwner, Observer {
                        // A response without a year list keeps the previous yearList.
                        if (it?.data?.yearlist != null) yearList = it?.data?.yearlist
                    })
                }
            }

        })
    }

    override fun onDestroy() {
        // Unregisters the receiver registered in onCreate, before super.onDestroy, while activity
        // is still available.
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(mMessageReceiver)
        super.onDestroy()
    }

    private fun showListPopup(anchor: View, list: List<String>?) {
        // A null list shows nothing, which is what happens before the matching data has loaded. An
        // empty list still opens an empty popup.
        if (list != null) {
            val window = ListPopupWindow(activity!!)
            window.anchorView = anchor
            val listener = object : SpinnerListAdapter.SpinnerListItemClickLisener {
                // Setting the text fires the field's TextWatcher, so choosing a make or model from
                // the popup starts the next lookup in the chain.
                override fun itemClicked(selectedData: String, anchor: View) {
                    (anchor as EditText).setText(selectedData)
                    window.dismiss()
                }

            }
            val listAdapter = SpinnerListAdapter(activity!!, list, anchor, listener)
            window.setAdapter(listAdapter)
            window.show()
        }
    }
}
