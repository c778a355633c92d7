/*
 * ViewPager pages for banners. Each page inflates item_pager and loads the banner's path into its
 * image with Glide. It is added to the container on creation and removed on destruction.
 */
package com.draroria.cars.pages.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.draroria.cars.R
import com.draroria.cars.data.models.response.BannerItem

/**
 * One page per banner image. A null list shows no pages.
 */
class SliderAdapter(
    private val activity: FragmentActivity,
    private val list: List<BannerItem>?
) : PagerAdapter() {

    override fun getCount(): Int = list?.size ?: 0

    /**
     * The page view itself is the key that instantiateItem returns, so an identity check matches a
     * page to its view.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_pager, container, false)
        // The !! holds because getCount is 0 for a null list, so no page is requested then.
        Glide.with(activity).load(list!![position].path).into(view.findViewById<ImageView>(R.id.image))
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
