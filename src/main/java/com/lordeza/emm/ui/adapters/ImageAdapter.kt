/*
 * Fills a ViewPager with one inflated image page per URL, and Picasso loads each image in the
 * background. The page view is both added to the container and returned as the page's key, and
 * isViewFromObject and destroyItem rely on that.
 */
package com.lordeza.emm.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.lordeza.emm.R
import com.squareup.picasso.Picasso
import java.util.ArrayList

/**
 * One page per image URL of the partner's locations.
 */
class ImageAdapter(val context: Context, val images: ArrayList<String>) : PagerAdapter() {

    override fun getCount(): Int {
        return images.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_image, container, false)
        // Picasso rejects an empty path, so an empty URL leaves the page blank.
        if (images[position].isNotEmpty()) {
            Picasso.get().load(images[position]).into(itemView.findViewById<ImageView>(R.id.image_item))
        }
        // The adapter attaches the page to the container itself before handing it to the pager.
        container.addView(itemView)
        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The key handed back by the pager is the view that instantiateItem returned, so the cast
        // matches.
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }
}
