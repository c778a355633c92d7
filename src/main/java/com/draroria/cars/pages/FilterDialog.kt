/*
 * Shows a full-screen filter dialog in which a list of five category rows switches which option
 * panel is visible, and the panels are filled from the view model's filter data. The flow runs
 * from getInstance, which stores the callback, to onCreate, which sets the style, then
 * onCreateView, which inflates the layout, then onViewCreated, which obtains the view model before
 * initControl wires the list, seekbar, observer and buttons. The min and max TextViews hold the
 * chosen price range between the seekbar and the Apply button. Apply reads every panel's selection
 * into a Bundle and hands it to the stored callback.
 */
package com.draroria.cars.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.draroria.cars.CarFactory
import com.draroria.cars.CarRespository
import com.draroria.cars.R
import com.draroria.cars.data.models.response.Model
import com.draroria.cars.data.retrofit.ApiClient
import com.draroria.cars.helper.DialogFragmentCallback
import com.draroria.cars.helper.FilterItemSelectLisener
import com.draroria.cars.helper.SUCCESS
import com.draroria.cars.pages.adapters.FilterAdapter
import com.draroria.cars.pages.adapters.FilterBarndAdapter
import com.draroria.cars.pages.adapters.FilterManufactorAdapter
import com.draroria.cars.pages.adapters.FilterModelAdapter
import com.draroria.cars.pages.adapters.FilterYearAdapter
import com.draroria.cars.vm.HomeVM
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar

/**
 * Implements FilterItemSelectLisener so that the FilterAdapter built in initControl can call
 * itemSelect on this dialog when a category row is chosen.
 */
public class FilterDialog : DialogFragment(), FilterItemSelectLisener {

    /**
     * Assigned in onViewCreated before initControl runs; while it is null, the safe call in
     * initControl skips observing filter data, so the panels stay empty.
     */
    var vModel: HomeVM? = null
    companion object {
        /**
         * The callback goes into a companion field rather than the fragment's arguments, so it is
         * shared by every FilterDialog, and the most recent call replaces any earlier one.
         */
        fun getInstance(callback: DialogFragmentCallback): FilterDialog {
            dialogFragmentCallback = callback
            return FilterDialog()
        }

        /**
         * Read only by the Apply click handler; while it is null, Apply does nothing and leaves
         * the dialog open.
         */
        var dialogFragmentCallback: DialogFragmentCallback? = null
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.filter_popup, container, false)
        // The non-null assertion assumes the fragment is being shown as a dialog, since dialog is
        // null otherwise.
        dialog!!.setTitle("Filter")
        return view
    }

    /**
     * Titles must match the strings built in initControl exactly. Each known title shows its own
     * panel and hides the other four. Any other title leaves visibility as it is.
     */
    override fun itemSelect(title: String) {
        when (title) {

            "Brand" -> {
                requireView().findViewById<ConstraintLayout>(R.id.brandLayout).visibility =
                    View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.priceLayout).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.manufactureLayout).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.modelLayout).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.yearLayout).visibility =
                    View.GONE
            }

            "Price" -> {

                requireView().findViewById<ConstraintLayout>(R.id.brandLayout).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.priceLayout).visibility =
                    View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.manufactureLayout).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.modelLayout).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.yearLayout).visibility =
                    View.GONE
            }

            "Manufacture" -> {
                requireView().findViewById<ConstraintLayout>(R.id.brandLayout).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.priceLayout).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.manufactureLayout).visibility =
                    View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.modelLayout).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.yearLayout).visibility =
                    View.GONE
            }

            "Vehicle Model" -> {
                requireView().findViewById<ConstraintLayout>(R.id.brandLayout).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.priceLayout).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.manufactureLayout).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.modelLayout).visibility =
                    View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.yearLayout).visibility =
                    View.GONE
            }
            "Vehicle Year" -> {
                requireView().findViewById<ConstraintLayout>(R.id.brandLayout).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.priceLayout).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.manufactureLayout).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.modelLayout).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.yearLayout).visibility =
                    View.VISIBLE
            }
            else -> {

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run here, before the dialog is created, to take effect; with no frame,
        // the layout's own pageTitle and close icon take the place of a window title bar.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Passing this scopes the view model to this fragment, so its stored data is not shared
        // with other screens that use HomeVM.
        vModel = ViewModelProviders.of(
            this,
            CarFactory(HomeVM(CarRespository.getInstance(activity, ApiClient.apiServices)))
        ).get(HomeVM::class.java)
        // Must come after vModel is assigned, because initControl observes vModel.filterdata().
        initControl()
    }

    private fun initControl() {
        requireView().findViewById<TextView>(R.id.pageTitle).setText("Filter")
        requireView().findViewById<RecyclerView>(R.id.filterList).layoutManager =
            LinearLayoutManager(activity)
        // The order here is the row order in the category list, and each string is also the key
        // that itemSelect matches on, so renaming one here requires renaming it there.
        val list: ArrayList<String> = ArrayList()
        list.add("Price")
        list.add("Brand")
        list.add("Manufacture")
        list.add("Vehicle Model")
        list.add("Vehicle Year")
        requireView().findViewById<RecyclerView>(R.id.filterList).adapter =
            FilterAdapter(requireActivity(), list, this)
        // Closes without calling the callback, so nothing is applied.
        requireView().findViewById<ImageView>(R.id.imageView7).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                dialog?.dismiss()
            }
        })
        val rangeSeekbar = requireView().findViewById<CrystalRangeSeekbar>(R.id.rangeBar)

        // Every drag rewrites the min and max TextViews, and Apply later sends that displayed
        // text, so these views are the only record of the chosen range; a null bound would be
        // written as the text null.
        rangeSeekbar.setOnRangeSeekbarChangeListener(object : OnRangeSeekbarChangeListener {
            override fun valueChanged(minValue: Number?, maxValue: Number?) {
                requireView().findViewById<TextView>(R.id.min).text = minValue.toString()
                requireView().findViewById<TextView>(R.id.max).text = maxValue.toString()
                println("Price : $minValue : $maxValue")
            }
        })

        // Only a non-null model whose status equals SUCCESS is used; any other emission changes
        // nothing, so the progress bar stays visible. Each accepted emission installs new adapter
        // instances on all four lists.
        vModel?.filterdata()?.observe(this, Observer<Model?> {
            if (it != null && it.status == SUCCESS) {
                // Reveals only the price panel, matching Price as the first category row; the
                // other panels keep their layout visibility until itemSelect changes it.
                requireView().findViewById<ConstraintLayout>(R.id.priceLayout).visibility =
                    View.VISIBLE
                requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE

                requireView().findViewById<RecyclerView>(R.id.brandRecycleList).layoutManager =
                    LinearLayoutManager(activity)
                requireView().findViewById<RecyclerView>(R.id.brandRecycleList).adapter =
                    FilterBarndAdapter(requireActivity(), it.data!!.brands)

                requireView().findViewById<RecyclerView>(R.id.modelRecycleList).layoutManager =
                    LinearLayoutManager(activity)
                requireView().findViewById<RecyclerView>(R.id.modelRecycleList).adapter =
                    FilterModelAdapter(requireActivity(), it.data!!.vehicleModel)

                requireView().findViewById<RecyclerView>(R.id.yearRecycleList).layoutManager =
                    LinearLayoutManager(activity)
                requireView().findViewById<RecyclerView>(R.id.yearRecycleList).adapter =
                    FilterYearAdapter(requireActivity(), it.data!!.vehicleYear)

                requireView().findViewById<RecyclerView>(R.id.manufactureRecycleList).layoutManager =
                    LinearLayoutManager(activity)
                requireView().findViewById<RecyclerView>(R.id.manufactureRecycleList).adapter =
                    FilterManufactorAdapter(requireActivity(), it.data!!.manufacturers!!)

                // Only the upper bound is taken from the response, so the min text keeps its
                // layout value until the seekbar is first moved.
                requireView().findViewById<CrystalRangeSeekbar>(R.id.rangeBar).setMaxValue(
                    it.data?.priceRange?.maxPrice!!.toFloat()
                )
                // toFloat followed by toInt truncates toward zero, so a maxPrice of 12999.9 is
                // shown and later sent as 12999.
                requireView().findViewById<TextView>(R.id.max).text =
                    it.data?.priceRange!!.maxPrice!!.toFloat().toInt().toString()
            }

        })

        requireView().findViewById<Button>(R.id.apply).setOnClickListener {
            if (dialogFragmentCallback != null) {
                val bundle=Bundle()
                // A list whose adapter the status-200 observer has not installed yet sends "".
                // trimEnd drops only trailing commas, so "Audi,BMW," is sent as "Audi,BMW".
                bundle.putString("BRAND",(requireView().findViewById<RecyclerView>(R.id.brandRecycleList).adapter as FilterBarndAdapter?)?.selectedValue?.trimEnd(',') ?: "")
                bundle.putString("MAKE",(requireView().findViewById<RecyclerView>(R.id.manufactureRecycleList).adapter as FilterManufactorAdapter?)?.selectedValue?.trimEnd(',') ?: "")
                bundle.putString("MODEL",(requireView().findViewById<RecyclerView>(R.id.modelRecycleList).adapter as FilterModelAdapter?)?.selectedValue?.trimEnd(',') ?: "")
                bundle.putString("YEAR",(requireView().findViewById<RecyclerView>(R.id.yearRecycleList).adapter as FilterYearAdapter?)?.selectedValue?.trimEnd(',') ?: "")
                // MIN and MAX are sent as the text shown, not as numbers, so the receiver has to
                // parse them.
                bundle.putString("MIN",requireView().findViewById<TextView>(R.id.min).text.toString())
                bundle.putString("MAX",requireView().findViewById<TextView>(R.id.max).text.toString())
                // The bundle always carries all six keys, with selection keys empty when nothing
                // was chosen; the dialog is dismissed only after the callback returns.
                dialogFragmentCallback!!.applyFilter(bundle)
                dialog?.dismiss()
            }

        }
    }
}
