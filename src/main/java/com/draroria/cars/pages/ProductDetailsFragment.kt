/*
 * Shows one product's details, fetched through ProductVM for the id passed in the fragment
 * arguments, and lets the user page through its images, toggle wishlist and cart state, buy, rate,
 * or jump to search or the cart. onViewCreated builds the view model first. initData then reads
 * the product id, observes the cart count and wires the click listeners, and initControl requests
 * the details and fills the views once a SUCCESS reply arrives. Most clicks reach onClick, which
 * routes by view id. isFavorite and isAddedInCart start from the details reply and are then
 * flipped by clicks and replies, while the cart count text is adjusted locally by one per cart
 * change.
 */
package com.draroria.cars.pages

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.draroria.cars.CarActivity
import com.draroria.cars.CarFactory
import com.draroria.cars.CarRespository
import com.draroria.cars.R
import com.draroria.cars.data.models.request.Input
import com.draroria.cars.data.models.response.Model
import com.draroria.cars.data.retrofit.ApiClient
import com.draroria.cars.helper.AppPreference
import com.draroria.cars.helper.Helper
import com.draroria.cars.helper.SUCCESS
import com.draroria.cars.helper.printT
import com.draroria.cars.vm.ProductVM
import com.bumptech.glide.Glide
import net.cachapa.expandablelayout.ExpandableLayout

class ProductDetailsFragment : Fragment() , View.OnClickListener {

    /**
     * Set in onViewCreated before initData and initControl run, so the methods that use it with !!
     * must only be called after the view exists.
     */
    var vModel: ProductVM? = null
    private var productId:String?=null
    /**
     * Loaded from the details reply, flipped by each heart click, and reset to false when the
     * server refuses an add.
     */
    var isFavorite=false
    /**
     * Decides whether the cart button removes or adds; set from the details reply's cartQty and
     * from successful cart replies.
     */
    var  isAddedInCart = false
    override fun onClick(v: View?) {
        // Only the views registered in initData use this listener, so v is the clicked one of
        // those and its id picks the branch.
        when (v!!.id) {
            R.id.descriptionView -> requireView().findViewById<ExpandableLayout>(R.id.desExpand).toggle()

            R.id.expand_high -> {
                requireView().findViewById<ExpandableLayout>(R.id.highlight).toggle()
                // The scroll waits 750 ms after the toggle, so it runs after the highlight section
                // has changed its height rather than before.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        // The view may be gone by now if the user has left the page.
                        view?.findViewById<ScrollView>(R.id.scrollView)?.fullScroll(
                            ScrollView.FOCUS_DOWN)
                    }
                }, 750)
            }
            R.id.leftArrow ->
            {
            // Does nothing on the first page; otherwise it moves back one page, e.g. from 3 to 2,
            // and the page change listener then updates the image counter.
            if (requireView().findViewById<ViewPager>(R.id.viewPager)?.currentItem == 0) {
            } else {
                requireView().findViewById<ViewPager>(R.id.viewPager)?.currentItem =
                    requireView().findViewById<ViewPager>(R.id.viewPager)?.currentItem?.minus(1)!!
            }
        }
             R.id.rightArrow ->
             {

            // Does nothing on the last page. Before the details response sets the adapter, the
            // ViewPager ignores the page change.
            if (requireView().findViewById<ViewPager>(R.id.viewPager)
                    ?.currentItem == (requireView().findViewById<ViewPager>(R.id.viewPager)?.adapter?.count?.minus(
                    1
                ))
            ) {
            } else {
                // Moves forward one page, e.g. from 1 to 2 of 4; onPageSelected then sets the
                // counter to "3/4".
                requireView().findViewById<ViewPager>(R.id.viewPager)?.currentItem =
                    requireView().findViewById<ViewPager>(R.id.viewPager)?.currentItem?.plus(1)!!
            }
        }
            R.id.rating->showRatingDialog()

            R.id.fav->{

                // The icon and flag flip at once, before the wishlist call returns. Only a refused
                // add changes them back.
                if(!isFavorite){
                    isFavorite=true
                    requireView().findViewById<ImageView>(R.id.fav).setImageResource(
                            R.drawable.ic_heart_select)
                    // The productId field is passed in, so a null argument reaches the wishlist
                    // request unchanged.
                    updateWishList(productId, true)
                }else{
                    isFavorite=false
                    requireView().findViewById<ImageView>(R.id.fav).setImageResource(
                            R.drawable.ic_heart)
                    updateWishList(productId, false)
                }
            }
            R.id.buy ->
            {
                // Buy acts only for a logged-in user. It starts the cart update and navigates at
                // once, without waiting for the cart reply.
                if(Helper.isUserIsLogined(requireActivity())){
                    addToCart()
                    Navigation.findNavController(requireView()).navigate(R.id.action_productDetailsFragment_to_orderSummaryFragment)
                }
            }
            R.id.addcart ->
                if(Helper.isUserIsLogined(requireActivity())){
                    // The same button removes or adds depending on isAddedInCart; each success
                    // flips that flag and the label, so the next click does the opposite.
                    if(isAddedInCart){
                        removeCart()
                    }else{
                        addToCart()
                    }
                }
        }
    }

    private fun showRatingDialog() {
        // The dialog shows only the rating layout and can be dismissed with back, because
        // setCancelable is true; nothing here reads a rating from it.
        val dialog = Dialog(context, R.style.DialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.rating_popup)
        dialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.product_detail_fragment, container, false)
    }

    override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The factory receives a ProductVM built on the repository for this activity and
        // ApiClient.apiServices. The provider keeps one ProductVM per fragment across view
        // recreations.
        vModel = ViewModelProviders.of(this, CarFactory(ProductVM(CarRespository.getInstance(activity, ApiClient.apiServices)))).get(
                ProductVM::class.java
        )
        initData()
        initControl()
    }

    private fun initData() {
        requireView().findViewById<TextView>(R.id.pageTitle).text = "Product Details"

        (activity as CarActivity).close()
        arguments?.apply {
            // Read before initControl builds the details request. If the argument is missing,
            // productId stays null and the request carries a null id.
            productId=getString("product_id")
        }
        vModel?.count?.observe(this, Observer { model ->
            if (model?.data!=null) {
                // The cart badge changes only when the count reply carries data; a reply without
                // data leaves the old text.
                requireView().findViewById<TextView>(R.id.cartCount).text =model.data?.cartCount
            }
        })

        requireView().findViewById<ImageView>(R.id.fav).setOnClickListener(this)

        requireView().findViewById<Button>(R.id.buy).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.expand_high).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.rightArrow).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.leftArrow).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.addcart).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.descriptionView).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.rating).setOnClickListener(this)
    }

    private fun initControl() {

        requireView().findViewById<ImageView>(R.id.imageView2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Navigation.findNavController(requireView()).navigate(R.id.action_productDetailsFragment_to_searchFragment)
            }
        })


        requireView().findViewById<ImageView>(R.id.imageView3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Navigation.findNavController(requireView()).navigate(R.id.action_productDetailsFragment_to_cartFragment2)
            }
        })

        Helper.showLoading(requireActivity())
        // Details are requested once per view creation. The loader is hidden on any reply, but the
        // views are filled only for SUCCESS with non-null productDetails.
        vModel?.getProductDetails(Input(productId = productId))?.observe(this, Observer { model ->
            Helper.hideLoading()
            if(model.status==SUCCESS){
                if(model.data?.productDetails!=null){
                    requireView().findViewById<TextView>(R.id.productName).text=model.data?.productDetails?.title
                    requireView().findViewById<TextView>(R.id.price).text="₹${model.data?.productDetails?.price}"
                    // A SUCCESS reply must carry rating, description and favorite, because the !!
                    // operators throw if any of them is null.
                    requireView().findViewById<RatingBar>(R.id.ratingBar2).rating=model.data?.productDetails?.rating!!.toFloat()
                    requireView().findViewById<ViewPager>(R.id.viewPager).adapter = SliderImageAdapter(requireActivity(), model.data?.productDetails!!.thumbsPath)
                    // The counter starts at the first image, so four thumbnails show "1/4".
                    requireView().findViewById<TextView>(R.id.imageCount).text="1/${requireView().findViewById<ViewPager>(R.id.viewPager).adapter!!.count}"
                    requireView().findViewById<TextView>(R.id.description).text=model.data?.productDetails?.description!!

                    isFavorite=model.data?.productDetails?.favorite!!
                    // Only the exact string "0" means not in the cart. "2" counts as added, and so
                    // does a null cartQty, because the nullable equals returns false for null
                    // against "0".
                    isAddedInCart=!(model.data!!.productDetails!!.cartQty.equals("0"))


                    // Any stock value other than "available" marks the item out of stock. The
                    // label is only set here and never set back.
                    if(model.data!!.productDetails!!.stock !="available"){
                        requireView().findViewById<TextView>(R.id.textView16).text="OUT STOCK"
                        requireView().findViewById<TextView>(R.id.textView16).setTextColor(Color.RED)
                    }
                    requireView().findViewById<TextView>(R.id.brand).text=model.data?.productDetails?.brandName
                    requireView().findViewById<TextView>(R.id.vehicle).text=model.data?.productDetails?.vehicleName
                    requireView().findViewById<TextView>(R.id.manu).text=model.data?.productDetails?.manufacturerName
                    requireView().findViewById<TextView>(R.id.moreinfo).text=model.data?.productDetails?.moreInfo

                    if(isAddedInCart) requireView().findViewById<Button>(R.id.addcart).text="REMOVE FROM CART" else requireView().findViewById<Button>(R.id.addcart).text="ADD TO CART"
                    if(isFavorite){
                        requireView().findViewById<ImageView>(R.id.fav).setImageResource(
                                R.drawable.ic_heart_select)
                    }else{
                        requireView().findViewById<ImageView>(R.id.fav).setImageResource(
                                R.drawable.ic_heart)
                    }


                }
            }
        })

        // Pages shrink the further they are from the centre
        requireView().findViewById<ViewPager>(R.id.viewPager).setPageTransformer(false, object : ViewPager.PageTransformer {
            override fun transformPage(page: View, position: Float) {
                // With position 0 the centred page gets scale 1.1 by 1.0. At 0.5 it gets 0.85 by
                // 0.75, and at ±1 it gets 0.6 by 0.5.
                page.scaleX = .6f + ((Math.abs(
                    Math.abs(
                        position
                    ) - 1
                ) / 2))
                page.scaleY = .5f + ((Math.abs(
                    Math.abs(
                        position
                    ) - 1
                ) / 2))
            }
        })

        // Only page selection does work; the scroll callbacks are left empty.
        requireView().findViewById<ViewPager>(R.id.viewPager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                @SuppressLint("SetTextI18n")
                override fun onPageSelected(position: Int) {
                    // position is zero-based, so selecting index 2 of 5 images shows "3/5".
                    requireView().findViewById<TextView>(R.id.imageCount).text="${position+1}/${requireView().findViewById<ViewPager>(R.id.viewPager).adapter!!.count}"
                }
            })
    }

    /**
     * Sends a fixed quantity of "1" with the stored user's id. On success the badge text is parsed
     * and raised by one, e.g. "3" becomes "4", so the badge must hold a whole number by then.
     */
    fun addToCart(){
        Helper.showLoading(activity)
        // Observes on the view's lifecycle, so a reply arriving after Buy has left this page is
        // not applied to a view that is gone.
        vModel!!.updateCart(Input(quantity = "1",productId = productId,id = AppPreference.getInstance().getUser().userId)).observe(viewLifecycleOwner,object: Observer<Model>{
            override fun onChanged(model: Model?) {
               Helper.hideLoading()
                if(model?.status==SUCCESS){
                    requireView().findViewById<Button>(R.id.addcart).text="REMOVE FROM CART"
                    requireView().findViewById<TextView>(R.id.cartCount).text=(Integer.parseInt(requireView().findViewById<TextView>(R.id.cartCount).text.toString())+1).toString()
                    isAddedInCart=true
                }
            }
        })
    }
    fun removeCart(){
        Helper.showLoading(activity)
        // Sends only the product id. On success it lowers the parsed badge by one, e.g. "4" to
        // "3", and flips the button back to adding.
        vModel!!.removeCart(Input(productId = productId)).observe(viewLifecycleOwner,object: Observer<Model>{
            override fun onChanged(model: Model?) {
                Helper.hideLoading()
                if(model?.status==SUCCESS){
                    requireView().findViewById<Button>(R.id.addcart).text="ADD TO CART"
                    requireView().findViewById<TextView>(R.id.cartCount).text=(Integer.parseInt(requireView().findViewById<TextView>(R.id.cartCount).text.toString())-1).toString()
                    isAddedInCart=false
                }
            }
        })
    }

    /**
     * When add is true the product is added to the wishlist, otherwise it is removed. Only
     * removal shows the server message.
     */
    private fun updateWishList(productId: String?, add: Boolean) {
        // A successful add leaves the heart as the click set it; only a non-SUCCESS or null reply
        // undoes it.
        if (add)
        {   vModel!!.addWishList(Input(productId=productId)).observe(viewLifecycleOwner, Observer { model ->
                // A refused add puts the heart back.
                if (model?.status != SUCCESS) {
                    isFavorite=false
                    requireView().findViewById<ImageView>(R.id.fav).setImageResource(R.drawable.ic_heart)
                }
            })
        }else{
            // The server message is shown whatever the status, and the heart is not restored here.
            // A reply with a null message makes the !! throw.
            vModel!!.removeWishList(Input(productId=productId)).observe(viewLifecycleOwner, Observer { model ->
                printT(requireActivity(), model!!.message!!)
            })
        }

    }

    /**
     * Builds one page per thumbnail path. getCount uses list!!, so the adapter needs a non-null
     * list once the ViewPager asks for its count.
     */
    inner class SliderImageAdapter(private val activity: FragmentActivity, private val list:List<String>?) : PagerAdapter() {

        /**
         * clipToOutline, used below, exists only from Lollipop, so the method is marked as needing
         * that level.
         */
        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The page is inflated without attaching and then added at index 0 by hand;
            // destroyItem removes this same view.
            val view = LayoutInflater.from(activity).inflate(R.layout.item_pager, container, false)
            val imageview = view.findViewById<ImageView>(R.id.image)
            Glide.with(activity)
                .load(list?.get(position))
                .into(imageview)
            imageview.clipToOutline=true
            container.addView(view, 0)
            return view

        }

        /**
         * instantiateItem returns the page view itself as its key, so a plain equality check
         * matches a view with its key.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun getCount(): Int {
            return list!!.size
        }

        override fun destroyItem(
            container: ViewGroup,
            position: Int,
            `object`: Any
        ) {
            container.removeView(`object` as View)
        }
    }

}
