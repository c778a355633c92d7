/*
 * Runs a product search screen: once the view exists it obtains a fragment-scoped HomeVM, opens a
 * MaterialSearchView and wires its listeners. Each text change asks the view model for suggestions
 * and replaces the suggestion list. Submitting a query puts it in the page title and loads results
 * into the RecyclerView through a SearchAdapter, or shows the error layout. The isBackStack and
 * querySubmit flags are written by the query listener and read by the open/close listener, so they
 * decide whether closing the search view leaves the screen or just hides the box.
 */
package com.draroria.cars.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.mauker.materialsearchview.MaterialSearchView
import com.draroria.cars.CarActivity
import com.draroria.cars.CarFactory
import com.draroria.cars.CarRespository
import com.draroria.cars.R
import com.draroria.cars.data.models.request.Input
import com.draroria.cars.data.retrofit.ApiClient
import com.draroria.cars.helper.Helper
import com.draroria.cars.helper.SUCCESS
import com.draroria.cars.pages.adapters.SearchAdapter
import com.draroria.cars.vm.HomeVM

class SearchFragment : Fragment() {

    /**
     * True while the search box is empty or blank. It is recomputed on every text change, so
     * closing with typed text keeps the user on this screen.
     */
    private var isBackStack = true
    var vModel : HomeVM? = null
    /**
     * Reset when the search view opens and set on submit, so a close that follows a submitted
     * query never pops the back stack.
     */
    private var querySubmit : Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.search_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built here rather than in onCreate because initControl needs the view; the factory
        // receives a new HomeVM over the repository from CarRespository.getInstance.
        vModel = ViewModelProviders.of(
                this,
                CarFactory(HomeVM(CarRespository.getInstance(activity,ApiClient.apiServices)))
        )[HomeVM::class.java]

        initControl()
    }

    private fun initControl() {
        requireView().findViewById<TextView>(R.id.pageTitle).text = "Search"
        requireView().findViewById<RecyclerView>(R.id.productList).layoutManager =
                LinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.productList).isNestedScrollingEnabled = false
        // Opening at once drops the user straight into the search box.
        requireView().findViewById<MaterialSearchView>(R.id.search_view).openSearch()
        requireView().findViewById<MaterialSearchView>(R.id.search_view).setShouldKeepHistory(true)


        requireView().findViewById<MaterialSearchView>(R.id.search_view).setSearchViewListener(object : MaterialSearchView.SearchViewListener {
            override fun onSearchViewOpened() {
                querySubmit = false
            }

            override fun onSearchViewClosed() {
                // Example: open, type nothing, close gives isBackStack true and querySubmit false,
                // so navigation pops; type "bmw" then close gives isBackStack false, so the screen
                // stays and only the box is hidden.
                if(isBackStack && !querySubmit)
                    Navigation.findNavController(requireView()).popBackStack()
                requireView().findViewById<MaterialSearchView>(R.id.search_view).visibility = View.GONE
            }
        })

        requireView().findViewById<MaterialSearchView>(R.id.search_view).setOnQueryTextListener(object : MaterialSearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                querySubmit = true
                requireView().findViewById<TextView>(R.id.pageTitle).text = query
                searchProducts(query)
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // isBlank already covers the empty case, so "   " also counts as empty here.
                isBackStack = newText.isEmpty() || newText.isBlank()
                getSuggestion(newText)
                return false
            }
        })

        // The search icon brings back the view that onSearchViewClosed hid with GONE, then reopens
        // it.
        requireView().findViewById<ImageView>(R.id.search).setOnClickListener { v ->
            requireView().findViewById<MaterialSearchView>(R.id.search_view).visibility = View.VISIBLE
            requireView().findViewById<MaterialSearchView>(R.id.search_view).openSearch()
        }

        (activity as CarActivity).close()
    }

    /**
     * Shows the loading indicator before the request, and hides it in both branches of the
     * observer.
     */
    private fun searchProducts(query: String) {

        Helper.showLoading(requireActivity())
        vModel?.search(
                Input(
                        query = query
                )
        )?.observe(this, Observer {
            // A null result or any status other than SUCCESS shows the error layout.
            if(it?.status == SUCCESS){
                requireView().findViewById<ConstraintLayout>(R.id.errorLayout).visibility = View.GONE
                // A new adapter is built for each successful result, with the view model passed in
                // alongside the product list.
                requireView().findViewById<RecyclerView>(R.id.productList).adapter =
                        SearchAdapter(
                                activity = requireActivity(),
                                dataList = it.data!!.products,
                                homeVM = vModel!!
                        )
                Helper.hideLoading()
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.errorLayout).visibility = View.VISIBLE
                Helper.hideLoading()
            }

        })
    }

    /**
     * Runs on every keystroke with the current text, including an empty one.
     */
    private fun getSuggestion(query: String) {

        vModel?.getSearchSuggestion(
                Input(
                        query = query
                )
        )?.observe(this, Observer {

            if(it?.status == SUCCESS){
                // Clearing before adding keeps only the latest response's suggestions; a failed
                // response leaves the previous ones in place.
                requireView().findViewById<MaterialSearchView>(R.id.search_view).clearSuggestions()
                requireView().findViewById<MaterialSearchView>(R.id.search_view).addSuggestions(it.data!!.suggestions)
            }

        })
    }

}
