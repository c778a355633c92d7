/*
 * Shows the signed-in user's wish list in a RecyclerView, or an error layout when the user is
 * logged out or the list is empty or unsuccessful. onViewCreated builds a HomeVM through
 * CarFactory and stores it in vModel, and only then calls initControl, which needs vModel to
 * request the list. The fragment is itself the click listener for the action button and two header
 * icons, sending each to a navigation destination or to LaunchActivity. onResume observes the view
 * model's count to fill the cart badge.
 */
package com.draroria.cars.pages

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.draroria.cars.CarActivity
import com.draroria.cars.CarFactory
import com.draroria.cars.CarRespository
import com.draroria.cars.LaunchActivity
import com.draroria.cars.R
import com.draroria.cars.data.models.request.Input
import com.draroria.cars.data.retrofit.ApiClient
import com.draroria.cars.helper.AppPreference
import com.draroria.cars.helper.Helper
import com.draroria.cars.helper.SUCCESS
import com.draroria.cars.pages.adapters.WishListAdapter
import com.draroria.cars.vm.HomeVM

class WishListFragment: Fragment(), View.OnClickListener {


    /**
     * Assigned in onViewCreated before initControl runs; every use reaches it through a safe call
     * or after that assignment.
     */
    var vModel: HomeVM? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.favorite_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // CarFactory wraps a HomeVM over the repository obtained from the activity and
        // ApiClient.apiServices; ViewModelProviders asks this factory only when no HomeVM is
        // already stored for this fragment.
        val mFactory = CarFactory(HomeVM(CarRespository.getInstance(activity, ApiClient.apiServices)))
        vModel =
            ViewModelProviders.of(this, mFactory).get(HomeVM::class.java)

        // Must come after the assignment above, since the wish-list request in initControl runs
        // only through vModel.
        initControl()
    }

    override fun onResume() {
        super.onResume()
        // Writes the badge only when the emitted value carries data; a null cartCount shows as an
        // empty string.
        vModel?.count?.observe(this,{
            if (it?.data != null){
                requireView().findViewById<TextView>(R.id.cartCount).text =
                    it.data?.cartCount ?: ""
            }

        })
    }

    override fun onClick(v: View?) {
        // Clicks from the three views registered in initControl arrive here; any other id falls
        // through the when and does nothing.
        when (v!!.id) {
            R.id.moreAction -> {
                // Reads the same "login" flag as initControl: when false the button reads "Login"
                // and opens LaunchActivity with "indent-data" set to "LoginPage", when true it
                // navigates to home.
                val isLoggedIn = AppPreference.getInstance().readBoolean("login")
                if (!isLoggedIn) {
                    val intent = Intent(requireActivity(), LaunchActivity::class.java)
                    intent.putExtra("indent-data", "LoginPage")
                    startActivity(intent)
                } else {
                    Navigation.findNavController(requireView())
                        .navigate(R.id.action_favoriteFragment_to_homeFragment)
                }
            }

            // The two header icons open cart and search without checking the login flag.
            R.id.imageView3 -> {
                Navigation.findNavController(requireView()).navigate(R.id.action_favoriteFragment_to_cartFragment2)
            }
            R.id.imageView2 -> {
                Navigation.findNavController(requireView()).navigate(R.id.action_favoriteFragment_to_searchFragment)
            }
        }
    }


    private fun initControl() {
        (requireActivity() as CarActivity).close()
        requireView().findViewById<TextView>(R.id.pageTitle).text = "Wish List"
        // The list gets its layout manager and animator here, before any adapter exists; an
        // adapter arrives only after a successful response.
        requireView().findViewById<RecyclerView>(R.id.productList).layoutManager = LinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.productList).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.productList).itemAnimator = DefaultItemAnimator()
        requireView().findViewById<Button>(R.id.moreAction).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.imageView2).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.imageView3).setOnClickListener(this)


        // Logged-out users never trigger the request; they see the error layout, and the
        // relabelled button sends them to login through onClick.
        if (!AppPreference.getInstance().readBoolean("login")) {
            requireView().findViewById<Button>(R.id.moreAction).text = "Login"
            requireView().findViewById<ConstraintLayout>(R.id.errorLayout).visibility = View.VISIBLE
        } else {
            // The loading indicator stays up until the observer's first emission, which hides it
            // whatever the status.
            Helper.showLoading(activity)
            vModel?.let {
                it.getWishList(Input())?.observe(this,{ data ->
                    Helper.hideLoading()
                    // A successful status with an empty wishlist still shows the error layout, so
                    // rows appear only for at least one item.
                    if (data?.status == SUCCESS && data.data!!.wishlist!!.isNotEmpty()){
                        // The adapter receives the view model and the error layout along with the
                        // items.
                        requireView().findViewById<RecyclerView>(R.id.productList).adapter =
                            WishListAdapter(
                                requireActivity(),
                                vModel!!,
                                data.data.wishlist,
                                requireView().findViewById(R.id.errorLayout)
                            )
                        requireView().findViewById<ConstraintLayout>(R.id.errorLayout).visibility = View.GONE
                    }else{
                        requireView().findViewById<ConstraintLayout>(R.id.errorLayout).visibility = View.VISIBLE
                    }
                })
            }

        }

    }

}
