/*
 * Shows a list of parts that match search filters passed in as fragment arguments. Once the view
 * exists, a HomeVM is built through CarFactory over the repository singleton, the list is set up,
 * and a search runs only when arguments are present. The LiveData result from HomeVM.find either
 * fills the list with a FindAdapter or reveals the error layout. The Helper loading indicator is
 * shown before the request and hidden in both outcomes, so each branch must keep its hideLoading
 * call.
 */
package com.draroria.cars.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draroria.cars.CarActivity
import com.draroria.cars.CarFactory
import com.draroria.cars.CarRespository
import com.draroria.cars.R
import com.draroria.cars.data.models.request.Input
import com.draroria.cars.data.models.response.Model
import com.draroria.cars.data.retrofit.ApiClient
import com.draroria.cars.helper.Helper
import com.draroria.cars.helper.SUCCESS
import com.draroria.cars.pages.adapters.FindAdapter
import com.draroria.cars.vm.HomeVM

class FindFragment : Fragment() {
    private var querySubmit: Boolean = false
    private var isBackStack: Boolean = false
    /**
     * Assigned in onViewCreated before initControl runs, so findProducts always sees it set.
     */
    var vModel: HomeVM? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.find_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment through ViewModelProviders, so the instance outlives
        // configuration changes for as long as the fragment's ViewModelStore does.
        vModel = ViewModelProviders.of(
            this,
            CarFactory(HomeVM(CarRespository.getInstance(activity, ApiClient.apiServices)))
        )[HomeVM::class.java]
        initControl()
    }

    private fun initControl() {
        requireView().findViewById<TextView>(R.id.pageTitle).text = "Find By Parts"
        requireView().findViewById<RecyclerView>(R.id.productList).layoutManager =
            (LinearLayoutManager(requireActivity()))
        // With nested scrolling off, the list scrolls along with its parent layout instead of on
        // its own.
        requireView().findViewById<RecyclerView>(R.id.productList).isNestedScrollingEnabled = false
        // With no arguments the fragment opens without searching, and the list is left without an
        // adapter.
        if (arguments!= null) {
            findProducts()
        }
       (requireActivity() as CarActivity).close()
    }

    private fun findProducts() {
        Helper.showLoading(requireActivity())
        // Each missing argument becomes an empty string, so the request always carries all five
        // fields; for example, arguments holding only MAKE and YEAR send empty model, category and
        // text values.
        vModel?.find(
            Input(
                manufacturerId = arguments?.getString("MAKE") ?: "",
                vehicleId = arguments?.getString("MODEL") ?: "",
                vehicleYear = arguments?.getString("YEAR") ?: "",
                category = arguments?.getString("CATEGORY") ?: "",
                text = arguments?.getString("PRODUCT") ?: ""
            )
        )?.observe(this, object : Observer<Model> {
            // The fragment is the lifecycle owner, so LiveData delivers results only while the
            // fragment is at least started.
            override fun onChanged(t: Model?) {
                // A null model, a null status or any status other than SUCCESS takes the error
                // branch.
                if (t?.status != null && t.status == SUCCESS) {
                    requireView().findViewById<ConstraintLayout>(R.id.errorLayout).visibility =
                        View.GONE
                    // Each successful result replaces any earlier adapter with a new FindAdapter,
                    // which is handed the same vModel.
                    requireView().findViewById<RecyclerView>(R.id.productList).adapter =
                        FindAdapter(requireActivity(), t.data!!.products, vModel!!)
                    Helper.hideLoading()
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.errorLayout).visibility =
                        View.VISIBLE
                    Helper.hideLoading()
                }
            }
        })
    }


}
