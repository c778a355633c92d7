/*
 * Shows a two-column grid of brands from HomeVM.moreBrands. It builds a MoreBrandAdapter when the
 * load succeeds with a non-empty brand list, and otherwise prints the result's message with
 * Helper.printT. onViewCreated creates the view model through CarFactory and then calls
 * initControl, which sets up the grid, the title and the observer.
 */
package com.draroria.cars.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draroria.cars.CarActivity
import com.draroria.cars.CarFactory
import com.draroria.cars.CarRespository
import com.draroria.cars.R
import com.draroria.cars.data.retrofit.ApiClient
import com.draroria.cars.helper.Helper
import com.draroria.cars.helper.SUCCESS
import com.draroria.cars.pages.adapters.MoreBrandAdapter
import com.draroria.cars.vm.HomeVM

class BrandFragment : Fragment() {

    var vModel: HomeVM? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.brands_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        vModel = ViewModelProviders.of(
            this, CarFactory(HomeVM(CarRespository.getInstance(activity, ApiClient.apiServices)))
        ).get(HomeVM::class.java)
        initControl()
    }

    private fun initControl() {
        with(requireView().findViewById<RecyclerView>(R.id.brandList)) {
            layoutManager = GridLayoutManager(this@BrandFragment.activity!!, 2)
        }
        requireView().findViewById<RecyclerView>(R.id.brandList).isNestedScrollingEnabled = false
        requireView().findViewById<TextView>(R.id.pageTitle).text = "Brand List"
        Helper.showLoading(activity)
        vModel?.moreBrands?.observe(this, Observer {
            // The loading indicator is hidden on every emission, before the result is checked.
            Helper.hideLoading()
            // The !! on data and brand makes a result with null data or a null brand list throw
            // instead of reaching the else branch. An empty list falls to the else branch, where a
            // null message also throws.
            if (it?.status == SUCCESS && !it.data!!.brand!!.isNullOrEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.brandList).adapter =
                    MoreBrandAdapter(activity!!, it.data!!.brand)
            } else Helper.printT(activity!!, it!!.message!!)
        })
        (activity as CarActivity).close()
    }
}
