/*
 * Feeds a ViewPager with one card per PartnerCartouche and picks one of two card layouts from the
 * orientation string. instantiateItem inflates a card, loads its images through Picasso, fills in
 * name, category, discount and distance, sends the card's click to the listener and attaches the
 * card to the pager. destroyItem detaches the card, and isViewFromObject matches a page by
 * identity. getPageWidth gives each page a fixed dp width as a fraction of the screen.
 */
package com.lordeza.emm.ui.adapters

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.card.MaterialCardView
import com.makeramen.roundedimageview.RoundedImageView
import com.lordeza.emm.R
import com.lordeza.emm.models.PartnerCartouche
import com.squareup.picasso.Picasso
import java.util.ArrayList

/**
 * The list is read by getCount and on every instantiateItem, so the pager must be notified when it
 * is replaced or changed; orientation "h" selects the wide layout and any other value selects the
 * narrow one.
 */
class AccueilPagerAdapter(context: Context, var list : ArrayList<PartnerCartouche>,var orientation:String,val accueilPagerAdapterListener:AccueilPagerAdapterListener) : PagerAdapter(){
    var context:Context=context
    /**
     * Inflates page layouts without a parent, because instantiateItem adds each view to the pager
     * itself.
     */
    var mLayoutInflater= context.getSystemService( Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    override fun getCount(): Int {
        return list.size
    }
    interface AccueilPagerAdapterListener{
        fun onPageClickListener(partnerCartouche:PartnerCartouche)
    }

    override fun instantiateItem(collection: View, position: Int): Any {
        var itemView:View
// Both branches do the same work, against different layouts and image ids (partner_img_h/logo_h
// versus partner_img/logo).
if(orientation=="h"){
    itemView= mLayoutInflater.inflate(R.layout.item_cette_semaine,null)
    // The location photo loads only when the image list exists, is not empty and its first entry
    // is not empty; otherwise the image view keeps its layout default.
    if(list.get(position).partner_location_images!=null) {
        if (list.get(position).partner_location_images!!.size > 0) {
            if (list.get(position).partner_location_images!!.get(0).length>0) {
                Picasso.get().load(list.get(position).partner_location_images!!.get(0)).into(itemView.findViewById<RoundedImageView>(R.id.partner_img_h))
            }
        }
    }
    // The logo is loaded whatever partner_logo holds, with no check.
    Picasso.get().load(list.get(position).partner_logo).into(itemView.findViewById<RoundedImageView>(R.id.logo_h))

}
else{
    itemView = mLayoutInflater.inflate(R.layout.item_populaire,null)
    if(list.get(position).partner_location_images!=null) {
        if (list.get(position).partner_location_images!!.size > 0) {
            if (list.get(position).partner_location_images!!.get(0).length>0) {
                Picasso.get().load(list.get(position).partner_location_images!!.get(0)).into(itemView.findViewById<RoundedImageView>(R.id.partner_img))
            }
        }
    }
    Picasso.get().load(list.get(position).partner_logo).into(itemView.findViewById<RoundedImageView>(R.id.logo))

}

        // Text, click handling and attaching share one try block, so an exception in any of them
        // is printed and skips the remaining steps, including addView, while the view is still
        // returned.
        try{
            itemView.findViewById<TextView>(R.id.name).text = list.get(position).partner_name
            itemView.findViewById<TextView>(R.id.category).text = list.get(position).partner_category_name
            // A discount_type of 0 shows the free-offer string, any other value shows the discount
            // as a percentage, and null leaves the layout's text unchanged.
            if(list.get(position).discount_type!=null){
                if(list.get(position).discount_type==0){
                    itemView.findViewById<TextView>(R.id.remise).text = context.getString(R.string.gratuitee)
                }
                else{
                    itemView.findViewById<TextView>(R.id.remise).text = "${list.get(position).discount}% de remise"

                }
            }

            // A present distance is shown divided by 1000 with a km suffix, and a null distance
            // hides the view instead.
            if(list.get(position).distance!=null) {
                itemView.findViewById<TextView>(R.id.dis).text = "à ${list.get(position).distance!! / 1000} km"
            }
            else{
                itemView.findViewById<TextView>(R.id.dis).visibility= View.GONE
            }
            // The listener receives the item at the position captured when this page was created.
            itemView.findViewById<MaterialCardView>(R.id.cardView).setOnClickListener(object :View.OnClickListener{
                override fun onClick(p0: View?) {
                    accueilPagerAdapterListener.onPageClickListener(list.get(position))

                }

            })
            (collection as ViewPager).addView(itemView, 0)

        }catch (exp:Exception){
            // Failures are only logged, so the page may be left partly filled.
            exp.printStackTrace()

        }

        // The view itself is the page key, which isViewFromObject depends on.
        return itemView

    }
    /**
     * Width is a fraction of the full screen: 320 dp for h pages, capped at 1. For example, at 480
     * dpi on a 1080 px screen, 320 dp is 960 px, so the fraction is about 0.89.
     */
    override fun getPageWidth(position: Int): Float {
        if(orientation=="h") {
            var screenWidth = Resources.getSystem().displayMetrics.widthPixels.toDouble()
            var pageWidth=dpToPixel(320f).toInt()/screenWidth
            if(pageWidth>1){
                return 1f
            }
            else
            return  pageWidth.toFloat()
        }
        else{
            var screenWidth = Resources.getSystem().displayMetrics.widthPixels.toDouble()
            // Same calculation with 188 dp: at 480 dpi and 1080 px wide this is 564/1080, about
            // 0.52, and this branch has no cap at 1.
            var pageWidth=dpToPixel(188f).toInt() /screenWidth

            return  pageWidth.toFloat()

        }

    }
    /**
     * Converts dp to px using the system display density against the 160 dpi baseline, so 480 dpi
     * gives a factor of 3.
     */
    private fun dpToPixel(dp: Float): Float {
        val metrics = Resources.getSystem().displayMetrics
        return dp * (metrics.densityDpi / 160f)
    }


    /**
     * Removes the view that instantiateItem created and added for this position.
     */
    override fun destroyItem(collection: View, position: Int, view: Any) {
        (collection as ViewPager).removeView(view as View)
    }

    /**
     * Matching by identity works because instantiateItem returns the inflated view as its key.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return  view===`object`
    }
}
