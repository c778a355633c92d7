/*
 * Shows a paged product list for the category, brand or search key passed in the fragment's
 * arguments, with a bottom sheet for picking a sort order and a filter dialog that reports back
 * through applyFilter. Each load copies the fragment's filter fields, sort type and offset into an
 * Input, asks HomeVM for ten items and either appends them to ProductAdapter or, with isClear,
 * replaces its list. The load, its observer and the scroll listener share isLoading and offset.
 * The listener advances the offset by ten only while no load is marked in progress. Sort and
 * filter changes reset the offset to zero before reloading.
 */
package com.draroria.cars.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.draroria.cars.CarActivity
import com.draroria.cars.CarFactory
import com.draroria.cars.CarRespository
import com.draroria.cars.R
import com.draroria.cars.data.models.request.Input
import com.draroria.cars.data.retrofit.ApiClient
import com.draroria.cars.helper.DialogFragmentCallback
import com.draroria.cars.helper.Helper
import com.draroria.cars.helper.SUCCESS
import com.draroria.cars.helper.printModel
import com.draroria.cars.pages.adapters.ProductAdapter
import com.draroria.cars.vm.HomeVM
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Acts as its own click listener for the toolbar icons, the sort sheet rows and the filter button,
 * and as the callback that FilterDialog hands its choices to.
 */
class ProductFragment: Fragment(), View.OnClickListener, DialogFragmentCallback {
    /**
     * Assigned in onViewCreated before initControl runs, so the non-null assertions on it further
     * down depend on that order.
     */
    var vModel: HomeVM?=null
    var adapter: ProductAdapter? = null
    /**
     * Tracks whether the sort sheet is open so a tap on sort can toggle it; onClick and
     * setRadioButton update it together with behaviour.state.
     */
    var isExpand = false
    /**
     * Null until initControl binds it to the sortSheet frame.
     */
    var behaviour: BottomSheetBehavior<FrameLayout>? = null

    override fun onClick(v: View?) {
        when(v!!.id){

            R.id.sort -> {
                try {
                    // If setting the state throws, the exception is swallowed before isExpand is
                    // flipped, so the flag keeps its old value.
                    if (isExpand){
                        behaviour!!.state = BottomSheetBehavior.STATE_HIDDEN
                        isExpand = false
                    }
                    else{
                        behaviour!!.state = BottomSheetBehavior.STATE_EXPANDED
                        isExpand = true
                    }
                }
                catch (e:Exception){

                }
            }

            R.id.imageView2-> {
                Navigation.findNavController(view!!).navigate(R.id.action_productFragment_to_searchFragment)
            }

            R.id.imageView3->{
                Navigation.findNavController(view!!).navigate(R.id.action_productFragment_to_cartFragment2)
            }

            R.id.filter -> {
                try {
                    // Passing this makes applyFilter the receiver of the dialog's result.
                    val dialogFilter = FilterDialog.getInstance(this)
                    dialogFilter.show(fragmentManager!!, "Filter")
                }
                catch (e:Exception){

                }
            }

            // Each sort row forwards the id of its own radio button, and setRadioButton turns that
            // id into the API sort type.
            R.id.newestFirst -> setRadioButton(R.id.newest)

            R.id.popularity -> setRadioButton(R.id.pop)
            R.id.priceLow -> setRadioButton(R.id.low)
            R.id.priceHigh -> setRadioButton(R.id.high)
            R.id.relevence -> setRadioButton(R.id.rel)


        }
    }

    /**
     * Takes a radio button id, checks only that button, and maps it to the sort value sent to the
     * API. It then hides the sheet and reloads from the first page with isClear = true, so the new
     * results replace the current list.
     */
    private fun setRadioButton(i: Int) {
        when(i){
            R.id.newest -> {
                requireView().findViewById<RadioButton>(R.id.newest).isChecked = true
                requireView().findViewById<RadioButton>(R.id.pop).isChecked = false
                requireView().findViewById<RadioButton>(R.id.low).isChecked = false
                requireView().findViewById<RadioButton>(R.id.high).isChecked = false
                requireView().findViewById<RadioButton>(R.id.rel).isChecked = false
                typeSort = "newest"
            }

            R.id.pop -> {
                requireView().findViewById<RadioButton>(R.id.newest).isChecked = false
                requireView().findViewById<RadioButton>(R.id.pop).isChecked = true
                requireView().findViewById<RadioButton>(R.id.low).isChecked = false
                requireView().findViewById<RadioButton>(R.id.high).isChecked = false
                requireView().findViewById<RadioButton>(R.id.rel).isChecked = false
                typeSort = "popular"
            }
            R.id.low -> {
                requireView().findViewById<RadioButton>(R.id.newest).isChecked = false
                requireView().findViewById<RadioButton>(R.id.pop).isChecked = false
                requireView().findViewById<RadioButton>(R.id.low).isChecked = true
                requireView().findViewById<RadioButton>(R.id.high).isChecked = false
                requireView().findViewById<RadioButton>(R.id.rel).isChecked = false
                typeSort = "min"
            }
            R.id.high -> {
                requireView().findViewById<RadioButton>(R.id.newest).isChecked = false
                requireView().findViewById<RadioButton>(R.id.pop).isChecked = false
                requireView().findViewById<RadioButton>(R.id.low).isChecked = false
                requireView().findViewById<RadioButton>(R.id.high).isChecked = true
                requireView().findViewById<RadioButton>(R.id.rel).isChecked = false
                typeSort = "max"
            }
            R.id.rel -> {
                requireView().findViewById<RadioButton>(R.id.newest).isChecked = false
                requireView().findViewById<RadioButton>(R.id.pop).isChecked = false
                requireView().findViewById<RadioButton>(R.id.low).isChecked = false
                requireView().findViewById<RadioButton>(R.id.high).isChecked = false
                requireView().findViewById<RadioButton>(R.id.rel).isChecked = true
                // Relevance puts typeSort back to the value it starts with.
                typeSort = ""
            }

        }
        // Hiding the sheet and clearing isExpand together means the next tap on sort expands it
        // again.
        behaviour!!.state = BottomSheetBehavior.STATE_HIDDEN
        isExpand = false

        // The offset must be reset before the call so the reload asks for the first page, and
        // isClear makes the adapter drop the rows sorted the old way.
        offset = 0
        getProductList(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Only inflates here; all wiring waits for onViewCreated, where requireView is usable.
        return inflater.inflate(R.layout.product_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Wraps a HomeVM built on the shared repository in CarFactory, so the provider returns
        // that instance for this fragment.
        vModel =
            ViewModelProviders.of(
                this,
                CarFactory(
                    HomeVM(
                        CarRespository.getInstance(
                            activity,
                            ApiClient.apiServices
                        )
                    )
                )
            ).get(HomeVM::class.java)

        initControl()
    }

    /**
     * Filter values copied into every request; categoryId and brandId come from the arguments, the
     * other five from applyFilter, and each stays empty until set.
     */
    var categoryId: String = ""
    var brandId: String = ""
    var vehicleModel = ""
    var vehicleYear = ""
    var manufacture = ""
    var minPrice = ""
    var maxPrice = ""

    private fun initControl(){
        val pageTitle  = requireView().findViewById<TextView>(R.id.pageTitle)
        pageTitle.text = "Products List"
        behaviour = BottomSheetBehavior.from(requireView().findViewById<FrameLayout>(R.id.sortSheet))

        behaviour!!.state = BottomSheetBehavior.STATE_HIDDEN
        // A linear manager is required here, because the scroll listener casts the layout manager
        // to LinearLayoutManager.
        requireView().findViewById<RecyclerView>(R.id.productList).layoutManager = LinearLayoutManager(activity!!)
        requireView().findViewById<RecyclerView>(R.id.productList).isNestedScrollingEnabled = false

        adapter = ProductAdapter(activity!!, ArrayList(),vModel!!)
        requireView().findViewById<RecyclerView>(R.id.productList).adapter = adapter

        // A null or empty argument becomes an empty string; note that the category id is read from
        // the "product_id" key.
        if(arguments != null){
            categoryId = if (requireArguments().getString("product_id").isNullOrEmpty()) "" else requireArguments().getString("product_id")!!
            brandId = if (requireArguments().getString("brand_id").isNullOrEmpty()) "" else requireArguments().getString("brand_id")!!
            query = if (requireArguments().getString("search_key").isNullOrEmpty()) "" else requireArguments().getString("search_key")!!

        }


        requireView().findViewById<ImageView>(R.id.imageView2).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.imageView3).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.sort).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.relevence).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.popularity).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.priceHigh).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.priceLow).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.newestFirst).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.filter).setOnClickListener(this)
        // Updates the cart badge whenever the count LiveData delivers a response that carries
        // data.
        vModel?.count?.observe(this, Observer {
            if (it?.data!=null){
                requireView().findViewById<TextView>(R.id.cartCount).text = it.data?.cartCount
            }
        })
        // The spinner shown here is hidden by the first response observed in getProductList.
        Helper.showLoading(activity)
        getProductList()
        (activity as CarActivity).close()


    }
    /**
     * True from the start of a request until a page arrives or the first page comes back empty; it
     * stays true after an empty later page, which stops further paging.
     */
    var isLoading = false
    /**
     * Item offset sent as a string; it grows in steps of ten to match the request limit.
     */
    var offset = 0
    var typeSort:String =""
    var query = ""
    /**
     * isClear is passed straight to ProductAdapter.addList, and only sort and filter changes pass
     * true.
     */
    private fun getProductList(isClear:Boolean = false){
        isLoading = true

        val input = Input()
        input.category_id = categoryId
        input.brand_id = brandId
        input.vehicleModel = vehicleModel
        input.manufacture = manufacture
        input.vehicleYear = vehicleYear
        input.minPrice=minPrice
        input.maxPrice = maxPrice
        input.query = query
        // The page size must stay equal to the offset step of ten in the scroll listener, or pages
        // would overlap or skip items.
        input.limit = "10"
        input.type = typeSort
        input.offset = offset.toString()

        printModel(input)
        // Each call observes the LiveData that getMoreProducts returns for this Input, with the
        // fragment as lifecycle owner.
        vModel?.getMoreProducts(input)?.observe(this, Observer {

            Helper.hideLoading()
            // Only a successful response with at least one product counts as a page; anything else
            // falls to the branch below.
            if (it?.status == SUCCESS && it.data?.products != null && it.data.products!!.isNotEmpty()){
                adapter!!.addList(it.data.products!!,isClear)
                requireView().findViewById<ConstraintLayout>(R.id.errorLayout).visibility = View.GONE
                isLoading = false

            }
            else{
                isLoading = false
                // An empty or failed first page (offset 0) swaps in an empty adapter and shows the
                // error layout, so stale rows from an earlier sort or filter disappear.
                if (offset==0){
                    adapter = ProductAdapter(activity!!, ArrayList(),vModel!!)
                    requireView().findViewById<RecyclerView>(R.id.productList).adapter = adapter
                    requireView().findViewById<ConstraintLayout>(R.id.errorLayout).visibility = View.VISIBLE
                }else{
                    // An empty later page, for example at offset 30, leaves isLoading true, so
                    // scrolling requests nothing more until a sort or filter change resets the
                    // offset.
                    isLoading = true
                }

            }
        })

        // Load the next page once the list is scrolled to within five items of its end; the
        // listener of the previous load is replaced.
        requireView().findViewById<RecyclerView>(R.id.productList).clearOnScrollListeners()
        requireView().findViewById<RecyclerView>(R.id.productList).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Runs on scroll state changes, not on every scrolled pixel, so a fling checks the
                // threshold only as its state changes.
                val linearLayoutManager=recyclerView.layoutManager as LinearLayoutManager
                val visibleItemCount=linearLayoutManager.childCount
                val totalItemCount=linearLayoutManager.itemCount
                val pastVisibleItems=linearLayoutManager.findFirstVisibleItemPosition()
                if(isLoading==false){
                    // With 20 items and 4 visible, a first visible position of 11 gives 4 + 11 =
                    // 15 >= 20 - 5 and loads the next page, while position 10 gives 14 and does
                    // not.
                    if (visibleItemCount+pastVisibleItems>=totalItemCount-5){
                        offset += 10
                        getProductList()
                        println("API CALLED")
                    }
                }
            }
        })
    }

    /**
     * Resets offset and isLoading so paging resumes even after an empty page ended it; categoryId,
     * query and typeSort are kept.
     */
    override fun applyFilter(bundle: Bundle) {
        offset = 0
        isLoading = false
        // Each of the six keys must be present in the bundle, since a missing one throws at the
        // non-null assertion.
        brandId = bundle.getString("BRAND")!!
        manufacture = bundle.getString("MAKE")!!
        vehicleModel = bundle.getString("MODEL")!!
        vehicleYear = bundle.getString("YEAR")!!
        minPrice = bundle.getString("MIN")!!
        maxPrice = bundle.getString("MAX")!!

        // Shows the spinner again, and the observer of the new request hides it.
        Helper.showLoading(activity)
        getProductList(true)
    }
}
