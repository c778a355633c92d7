/*
 * Lists the user's shipping addresses fetched through OrderVM in a vertical list, opens the
 * add-address screen, and on confirm copies the adapter's held address into AppPreference before
 * popping back. onViewCreated builds the view model through CarFactory and then calls initControl,
 * which wires the list, the observer and both click handlers. initControl must run after vModel is
 * set, because it dereferences it with !!. A loading indicator is shown before observing and is
 * hidden on the first emission, whatever its status.
 */
package com.draroria.cars.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draroria.cars.CarFactory
import com.draroria.cars.CarRespository
import com.draroria.cars.R
import com.draroria.cars.data.retrofit.ApiClient
import com.draroria.cars.helper.AppPreference
import com.draroria.cars.helper.Helper
import com.draroria.cars.helper.SUCCESS
import com.draroria.cars.pages.adapters.AddressAdapter
import com.draroria.cars.vm.OrderVM

class AddressFragment : Fragment() {

    var vModel: OrderVM? = null
    var adapter: AddressAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.address_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come before initControl, which reads vModel with !!.
        vModel = ViewModelProviders.of(
            this, CarFactory(OrderVM(CarRespository.getInstance(activity, ApiClient.apiServices)))
        ).get(OrderVM::class.java)
        initControl()
    }

    private fun initControl() {
        with(requireView().findViewById<RecyclerView>(R.id.list)) {

            layoutManager = LinearLayoutManager(this@AddressFragment.activity!!)
        }
        // Nested scrolling is turned off, so the list scrolls with its parent instead of on its
        // own.
        requireView().findViewById<RecyclerView>(R.id.list).isNestedScrollingEnabled = false

        Helper.showLoading(activity)
        // On a non-success status or a null shippingAddress, no adapter is built, so adapter stays
        // null and the confirm button does nothing.
        vModel!!.address.observe(this, Observer {
            Helper.hideLoading()
            if (it.status == SUCCESS) {
                if (it.data?.shippingAddress != null) {
                    adapter = AddressAdapter(activity!!, it.data?.shippingAddress)
                    requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter
                }
            }
        })
        // view!! here refers to the fragment's view at click time.
        requireView().findViewById<CardView>(R.id.addAddress).setOnClickListener {
            Navigation.findNavController(view!!).navigate(R.id.action_addressFragment_to_addAddressFragment)
        }
        // Store the selected address in preferences and go back
        requireView().findViewById<Button>(R.id.button7).setOnClickListener {
            // With no address loaded there is nothing to store, and the tap does nothing.
            if (adapter?.address == null) return@setOnClickListener
            AppPreference.getInstance().write(true, "ADDRESS_ADDED")
            // Each field is forced with !!, so an address with a null name, city, address, mobile
            // or adrsId throws partway through, after ADDRESS_ADDED has already been written.
            AppPreference.getInstance().write(adapter?.address?.name!!, "ADDRESS_NAME")
            // The city value is stored under the ADDRESS_TYPE key.
            AppPreference.getInstance().write(adapter?.address?.city!!, "ADDRESS_TYPE")
            AppPreference.getInstance().write(adapter?.address?.address!!, "ADDRESS_ADDRESS")
            AppPreference.getInstance().write(adapter?.address?.mobile!!, "ADDRESS_MOB")
            AppPreference.getInstance().write(adapter?.address?.adrsId!!, "ADD_ID")
            Navigation.findNavController(view!!).popBackStack()
        }
        requireView().findViewById<TextView>(R.id.pageTitle).text = "Select Address"
    }
}
