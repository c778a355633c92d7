/*
 * Shows the account screen: the stored user's name, phone, email and picture, links to the profile
 * and favorites screens, a logout action, and a hidden bottom sheet for searching parts by make,
 * model, year, category and product text. A local "search_vehicle" broadcast shows or hides that
 * sheet, and isExpand tracks which state it last set. Typing more than two characters in the make
 * field asks HomeVM for vehicles, which fill vehicleList; the model field likewise fills yearList,
 * and manufacturerList comes from the view model's manufacturer LiveData. Popups built from these
 * lists fill the fields, and Find Parts maps the chosen names back to ids and navigates with them
 * in a bundle. initControl runs from onResume and relies on vModel, which onViewCreated sets
 * first.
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

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.Navigation

import com.draroria.cars.CarActivity
import com.draroria.cars.CarFactory
import com.draroria.cars.CarRespository
import com.draroria.cars.R
import com.draroria.cars.data.models.request.Input
import com.draroria.cars.data.models.response.ManufacturerItem
import com.draroria.cars.data.models.response.VehicleItem
import com.draroria.cars.data.models.response.YearlistItem
import com.draroria.cars.data.retrofit.ApiClient
import com.draroria.cars.helper.AppPreference
import com.draroria.cars.helper.Helper
import com.draroria.cars.helper.validate
import com.draroria.cars.pages.adapters.SpinnerListAdapter
import com.draroria.cars.vm.HomeVM
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior

import de.hdodenhof.circleimageview.CircleImageView

class AccountFragment : Fragment(), View.OnClickListener {
    /**
     * Stays null until the first initControl, which binds it to the bottomSheet view and hides it.
     */
    var behaviour: BottomSheetBehavior<FrameLayout>?=null
    var vModel:HomeVM?=null
    /**
     * These three lists stay null until their observers deliver data; until then the matching
     * popup does not open, because showListPopup ignores a null list.
     */
    var manufacturerList:List<ManufacturerItem?>?=null
    var vehicleList:List<VehicleItem?>?=null
    var yearList:List<YearlistItem?>?=null
    /**
     * initControl resets this to false together with hiding the sheet, so the next broadcast
     * always expands it.
     */
    var isExpand=false
    /**
     * Fixed choices for the category field; the chosen text itself, not an id, goes into the
     * search bundle.
     */
    var categoryList= arrayListOf("Wheel","Interior","Body Cover","Exterior","Car Glass")
    // Toggles the bottom sheet on every "search_vehicle" broadcast.
    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // If a broadcast arrives before initControl has set behaviour, the null assertion
            // throws and this catch ignores it, leaving isExpand unchanged.
            try {
                if (isExpand){
                    behaviour!!.state= BottomSheetBehavior.STATE_HIDDEN
                    isExpand=false
                }else{
                    behaviour!!.state= BottomSheetBehavior.STATE_EXPANDED
                    isExpand=true
                }
            } catch (e: Exception) {
            }
        }
    }
    override fun onClick(v: View?) {
        // One listener serves four views: the image and its label open the profile, textView8
        // opens favorites, and textView43 logs out.
        when(v!!.id){
            R.id.imageView10,R.id.textView13 ->{
                Navigation.findNavController(view!!).navigate(R.id.action_accountFragment_to_profileFragment)
            }
            R.id.textView8->{
                Navigation.findNavController(view!!).navigate(R.id.action_accountFragment_to_favoriteFragment)
            }
            R.id.textView43->{
                // Stored preferences are cleared before the back stack is popped, so the screen
                // reached next sees no user.
                AppPreference.getInstance().clear()
                Helper.printT(activity!!,"Logout Successfully ")
                Navigation.findNavController(view!!).popBackStack()

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // fragment rather than its view.
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(mMessageReceiver,
            IntentFilter("search_vehicle"))
        super.onCreate(savedInstanceState)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.account_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The factory gets a new HomeVM, but ViewModelProviders only calls it when this fragment
        // has no HomeVM yet; otherwise the existing one is returned.
        vModel= ViewModelProviders.of(this,CarFactory( HomeVM(CarRespository.getInstance(activity, ApiClient.apiServices)))).get(
            HomeVM::class.java)
    }
    /**
     * Resets the bottom sheet and wires all click handlers, observers and text watchers on the
     * current view; it uses requireView, so it must run only while a view exists.
     */
    private fun initControl() {
        (activity as CarActivity).open()
        behaviour= BottomSheetBehavior.from(requireView().findViewById<FrameLayout>(R.id.bottomSheet))
        behaviour!!.state=BottomSheetBehavior.STATE_HIDDEN
        isExpand=false
        requireView().findViewById<TextView>(R.id.pageTitle).text="My Account"
        requireView().findViewById<TextView>(R.id.textView43).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.textView8).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.imageView10).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.textView13).setOnClickListener(this)
        // The observer only keeps non-null manufacturer data, so an empty response leaves the
        // previous list in place.
        vModel?.manufacturer?.observe(
            this@AccountFragment,
            Observer {
                var manufacturer=it?.data?.manufacturer
                if (manufacturer!=null){
                    manufacturerList=manufacturer

                }
            })
        requireView().findViewById<EditText>(R.id.make).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                showListPopup(requireView().findViewById<EditText>(R.id.make), manufacturerList?.map { it!!.manufacturerName!!})
            }

        })

        requireView().findViewById<EditText>(R.id.vehicleModel).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                showListPopup(requireView().findViewById<EditText>(R.id.vehicleModel), vehicleList?.map { it!!.vehicleName!!})

            }

        })


        requireView().findViewById<EditText>(R.id.yearSpinner).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                showListPopup(requireView().findViewById<EditText>(R.id.yearSpinner), yearList?.map { it!!.year!!})

            }

        })

        requireView().findViewById<EditText>(R.id.category).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                showListPopup(requireView().findViewById<EditText>(R.id.category), categoryList)

            }

        })
        requireView().findViewById<Button>(R.id.findParts).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                val make=requireView().findViewById<EditText>(R.id.make)
                // Nothing is sent or cleared unless the make field passes validate.
                if (make.validate()){
                    var makeId=""
                    try {
                        // single throws when no name or more than one name matches, and the catch
                        // turns that into an empty id; a null list also gives an empty id. For
                        // example, typed text absent from the list sends MAKE as an empty string,
                        // whereas the make text watcher sends "0" in the same case.
                        makeId=(manufacturerList?.single { it?.manufacturerName==make.text.toString() }?.manufactureId?:"").toString()

                    }catch (e:Exception){
                        makeId=""
                    }
                    var modelId=""

                    try {
                        modelId=(vehicleList?.single { it?.vehicleName ==requireView().findViewById<EditText>(R.id.vehicleModel).text.toString() }?.vehicleId?:"").toString()

                    }catch (e:Exception){
                        modelId=""
                    }
                    var year=""
                    try {
                        year=(yearList?.single { it?.year==requireView().findViewById<EditText>(R.id.yearSpinner).text.toString() }?.yearId?:"").toString()

                    }catch (e:Exception){
                        year=""
                    }
                    // Category and product are passed as raw text and may be empty.
                    var category=requireView().findViewById<EditText>(R.id.category).text.toString()
                    val productText=requireView().findViewById<EditText>(R.id.product).text.toString()
                    // The search values go to the find screen under the keys MAKE, MODEL, YEAR,
                    // CATEGORY and PRODUCT.
                    Navigation.findNavController(view!!).navigate(R.id.action_accountFragment_to_findFragment,
                        bundleOf("MAKE" to makeId,
                    "MODEL" to modelId,
                    "YEAR" to year,
                    "CATEGORY" to category,
                    "PRODUCT" to productText))
                    // Clearing make fires its text watcher, but the empty text fails the length
                    // check, so no vehicle request is made.
                    requireView().findViewById<EditText>(R.id.make).setText(null)
                    requireView().findViewById<EditText>(R.id.vehicleModel).setText(null)
                    requireView().findViewById<EditText>(R.id.yearSpinner).setText(null)
                    requireView().findViewById<EditText>(R.id.category).setText(null)
                    requireView().findViewById<EditText>(R.id.product).setText(null)
                }
            }

        })
        // The text watchers below are added once per view; a resume of the same view keeps them.
        if (requireView().findViewById<EditText>(R.id.make).tag != null) return
        requireView().findViewById<EditText>(R.id.make).tag = "watched"
        requireView().findViewById<EditText>(R.id.make).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The first test is implied by the second, so a request needs at least three
                // characters: "For" triggers one, "Fo" does not. Each qualifying keystroke starts
                // a new request and adds a new observer.
                if (s.toString().length > 0 && s.toString().length>2) {
                    if (vModel!=null){
                        // Without exactly one name match in manufacturerList, or with the list still
                        // null, the request goes out with id "0".
                        val makeId=manufacturerList?.singleOrNull { it!!.manufacturerName!! ==s.toString() }?.manufactureId?:0
                        vModel?.getVehicle(
                            Input(
                            manufacturerId = makeId.toString()
                            )
                        )?.observe(
                            this@AccountFragment,
                            Observer {
                                var vehicle = it?.data?.vehicle
                                if (vehicle != null) {
                                    // Replacing vehicleList does not clear yearList, so years from
                                    // an earlier model stay until the model field changes again.
                                    vehicleList = vehicle
                                }

                            })
                    }

                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        requireView().findViewById<EditText>(R.id.vehicleModel).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Same three-character threshold as the make watcher; selecting a model from the
                // popup sets the whole name at once and so triggers the year request.
                if (s.toString().length > 0 && s.toString().length>2) {
                    if (vModel!=null){
                        // The vehicle id is sent in the manufacturerId field of Input to fetch that
                        // vehicle's years.
                        val modelId=vehicleList?.singleOrNull { it!!.vehicleName!! ==s.toString() }?.vehicleId?:0
                        vModel?.getYear(Input(
                            manufacturerId = modelId.toString()
                        )
                        )?.observe(
                            this@AccountFragment,
                            Observer {
                                var year = it?.data?.yearlist
                                if (year != null) {
                                    // Each non-null year response overwrites yearList, whichever
                                    // request it came from.
                                    yearList = year
                                }

                            })
                    }

                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })





    }
    override fun onDestroy() {
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(mMessageReceiver)
        super.onDestroy()
    }

    /**
     * Does nothing for a null list. Every caller passes an EditText as anchor, and the item
     * callback sets its text, which fires that field's text watcher; choosing a make therefore
     * loads vehicles, and choosing a model loads years.
     */
    private fun showListPopup(anchor: View, list: List<String>?) {
        list?.let {
            val listPopupWindow = ListPopupWindow(activity!!)
            listPopupWindow.setAnchorView(anchor)
            listPopupWindow.setAdapter(SpinnerListAdapter(activity!!,
                list, anchor, object :
                    SpinnerListAdapter.SpinnerListItemClickLisener {
                    override fun itemClicked(selectedData: String, anchor: View) {
                        (anchor as EditText).setText(selectedData)
                        listPopupWindow.dismiss()
                    }
                }))
            listPopupWindow.show()

        }
    }

    override fun onResume() {
        super.onResume()
        // initControl runs on every resume. setOnClickListener replaces the previous listener and
        // the text watchers are added once per view, but observe adds another one each time.
        initControl()
        // Each user field falls back to an empty string when no user or value is stored.
        requireView().findViewById<TextView>(R.id.textView38).text=AppPreference.getInstance()?.getUser()?.userName?:""
        requireView().findViewById<TextView>(R.id.textView39).text=AppPreference.getInstance()?.getUser()?.phone?:""
        requireView().findViewById<TextView>(R.id.textView40).text=AppPreference.getInstance()?.getUser()?.email?:""
        // The picture path comes from the same stored user, with the same empty fallback.
        Glide.with(activity!!).load(AppPreference.getInstance()?.getUser()?.path?:"").into(requireView().findViewById<CircleImageView>(R.id.imageView4))

    }
}
