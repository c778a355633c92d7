/*
 * Fragment that shows an add-address form, lets the user pick a country and state from popup
 * lists, and posts the filled form through OrderVM. onViewCreated builds the view model before
 * initControl runs, and initControl wires every listener to it. The country list arrives through
 * an observer, and each change to the country text requests that country's states. Picking a popup
 * entry writes into the field, which can fire that state request again. Submit validates the
 * required fields, resolves the country and state ids from the two cached lists, sends an Input,
 * and pops back on success.
 */
package com.draroria.cars.pages

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ListPopupWindow
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import com.draroria.cars.CarFactory
import com.draroria.cars.CarRespository
import com.draroria.cars.R
import com.draroria.cars.data.models.request.Input
import com.draroria.cars.data.models.response.CountryListItem
import com.draroria.cars.data.models.response.StateListItem
import com.draroria.cars.data.retrofit.ApiClient
import com.draroria.cars.helper.AppPreference
import com.draroria.cars.helper.Helper
import com.draroria.cars.helper.SUCCESS
import com.draroria.cars.helper.printModel
import com.draroria.cars.helper.printT
import com.draroria.cars.helper.validate
import com.draroria.cars.pages.adapters.SpinnerListAdapter
import com.draroria.cars.vm.OrderVM
import com.google.android.material.textfield.TextInputEditText

class AddAddressFragment : Fragment() {

    var vModel: OrderVM? = null
    /**
     * Cached country and state lists used by the popups and for name-to-id lookups. Both stay null
     * until the first response arrives.
     */
    var countryList: List<CountryListItem?>? = null
    var stateList: List<StateListItem?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Keeps the keyboard hidden when the page opens and resizes the window when it appears.
        // The !! throws if the fragment has no activity.
        activity!!.window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        return inflater.inflate(R.layout.add_address_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must run before initControl. All later calls go through vModel?., so a null model
        // would make the listeners do nothing without any error.
        vModel = ViewModelProviders.of(
            this,
            CarFactory(OrderVM(CarRespository.getInstance(activity, ApiClient.apiServices)))
        )
            .get(OrderVM::class.java)

        initControl()
    }

    private fun initControl() {
        val pageTitle = requireView().findViewById<TextView>(R.id.pageTitle)
        pageTitle.text = "Add a new address"

        // The cache is replaced only when the response carries a non-null list. Until then,
        // tapping the country field opens no popup, because showListPopup ignores a null list.
        vModel?.countryList?.observe(viewLifecycleOwner, Observer { t ->
            if (t?.data?.countryList != null) {
                countryList = t.data?.countryList

            }
        })



        val country = requireView().findViewById<TextInputEditText>(R.id.country)
        country.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The !! on each item and name makes a click throw if the cached list holds a null
                // entry or a nameless country.
                showListPopup(requireView().findViewById<TextInputEditText>(R.id.country),countryList?.map {
                    it!!.name!!
                })
            }
        })

        val state = requireView().findViewById<TextInputEditText>(R.id.state)
        state.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showListPopup(requireView().findViewById<TextInputEditText>(R.id.state),stateList?.map {
                    it!!.name!!
                })
            }
        })


        // Loads the states of the country whose name is in the country field
        country.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // This also fires when the popup sets the text, so each selection triggers a state
            // request. Texts of one or two characters are ignored.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val name = s.toString()
                if (name.isNotEmpty()) {
                    if (name.length > 2) {
                        vModel?.getStateList(
                            Input(
                                country_id = (countryList?.singleOrNull {
                                    it!!.name!! == name
                                }?.countryId ?: 0).toString()
                             )
                        )?.observe(viewLifecycleOwner, Observer {
                            if (it?.data?.stateList != null) {
                                stateList = it.data?.stateList
                            }

                        })
                    }
                }

            }
        })

        val submitButton = requireView().findViewById<Button>(R.id.button7)
        submitButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The && chain stops at the first field whose validate returns false. Landmark is
                // not checked, so it may be sent empty.
                if (requireView().findViewById<TextInputEditText>(R.id.pincode)
                        .validate() && requireView().findViewById<TextInputEditText>(R.id.house).validate()
                    && requireView().findViewById<TextInputEditText>(R.id.area).validate() &&
                    requireView().findViewById<TextInputEditText>(R.id.country).validate() &&
                    requireView().findViewById<TextInputEditText>(R.id.state).validate() &&
                    requireView().findViewById<TextInputEditText>(R.id.name).validate() &&
                    requireView().findViewById<TextInputEditText>(R.id.mobile).validate()
                ) {
                    Helper.showLoading(activity)
                    val input = Input(
                        id = AppPreference.getInstance().getUser().userId,
                        pincode = requireView().findViewById<TextInputEditText>(R.id.pincode).text.toString(),
                        address = requireView().findViewById<TextInputEditText>(R.id.house).text.toString(),
                        area = requireView().findViewById<TextInputEditText>(R.id.area).text.toString(),
                        city = requireView().findViewById<TextInputEditText>(R.id.country).text.toString(),
                        landmark = requireView().findViewById<TextInputEditText>(R.id.landmark).text.toString(),
                        name = requireView().findViewById<TextInputEditText>(R.id.name).text.toString(),
                        mobile = requireView().findViewById<TextInputEditText>(R.id.mobile).text.toString(),
                        addr_type = if (requireView().findViewById<RadioGroup>(R.id.typeGroup).checkedRadioButtonId == R.id.home) {
                            "home"
                        } else {
                            "Work"
                        },
                        country_id = try {
                            // The catch turns a missing or duplicated country name into an empty
                            // country_id instead of aborting the submit; the same applies to
                            // state_code below.
                            countryList?.single {
                                it?.name == requireView().findViewById<TextInputEditText>(R.id.country).text.toString()
                            }?.countryId ?: ""
                        } catch (e: Exception){""}.toString(),
                        state_code = try {
                            stateList?.single {
                                it?.name == requireView().findViewById<TextInputEditText>(R.id.state).text.toString()
                            }?.code ?: ""
                        } catch (e: Exception){""}.toString()




                    )

                    printModel(input)

                    // This observes with the fragment itself as owner, not viewLifecycleOwner.
                    // Each emission hides the loader before its status is read. t!! and
                    // t.message!! throw on a null response or a failure without a message.
                    vModel?.addAddress(input)?.observe(this@AddAddressFragment, Observer { t ->
                        Helper.hideLoading()
                        if (t!!.status == SUCCESS) {
                            // On success, the previous destination in the navigation stack is
                            // shown again.
                            Navigation.findNavController(view!!).popBackStack()
                        } else {
                            printT(activity!!, t.message!!)
                        }
                    })

                }
            }
        })

    }

    /**
     * A null list shows no popup. Each call builds a new ListPopupWindow under the anchor field.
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
                        // Writing the chosen text into the anchor runs that field's TextWatcher.
                        // For the country field, this reloads stateList for the new country before
                        // the window is dismissed.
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
