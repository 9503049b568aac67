/*
 * Shows promotion cards in a RecyclerView from a shared PromotionBody, whose promotion list the
 * caller grows page by page. Count, bind and click all read that list directly, so after appending
 * a page the caller only has to notify the adapter. Each card shows the logo, name, category,
 * discount text and an optional distance. A tap passes the card's Promotion to the listener.
 */
package com.lordeza.emm.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.lordeza.emm.R
import com.lordeza.emm.models.Promotion
import com.lordeza.emm.models.PromotionBody
import com.squareup.picasso.Picasso

/**
 * Shows promotions.promotion, which the caller fills page by page. A tap on a card reports its
 * promotion.
 */
class PrivilegesAdapter(
    val context: Context,
    val promotions: PromotionBody,
    val privilegesAdapterListener: PrivilegesAdapterListener
) : RecyclerView.Adapter<PrivilegesAdapter.ViewHolder>() {

    interface PrivilegesAdapterListener {
        fun onPrivilegesClickListener(promotion: Promotion)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // The position is read when the tap happens, so the promotion reported matches the
                // row now bound to this holder.
                privilegesAdapterListener.onPrivilegesClickListener(promotions.promotion!![adapterPosition])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_privileges, parent, false)
        return ViewHolder(view)
    }

    /**
     * A null promotion list counts as no rows, so nothing is bound until the first page arrives.
     */
    override fun getItemCount() = promotions.promotion?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val promotion = promotions.promotion!![position]
        with(holder.itemView) {
            // Picasso loads the logo into the rounded image view in the background.
            Picasso.get().load(promotion.partner_logo).into(findViewById<RoundedImageView>(R.id.privilege_logo))
            findViewById<TextView>(R.id.privilege_nom).text = promotion.partner_name
            findViewById<TextView>(R.id.privilege_categorie).text = promotion.partner_category_name
            // A discount_type of 0 is a free offer; any other value shows the percentage.
            findViewById<TextView>(R.id.privilege_remise).text =
                if (promotion.discount_type == 0) context.getString(R.string.gratuitee)
                else "${promotion.discount}% de remise"
            // The distance comes in metres and is shown in km; without it the line is hidden.
            if (promotion.distance != null) {
                findViewById<TextView>(R.id.privilege_distance).text = "à ${promotion.distance / 1000} km"
                // Visibility is set in both branches because a recycled row may have been hidden
                // by an earlier promotion that had no distance.
                findViewById<TextView>(R.id.privilege_distance).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.privilege_distance).visibility = View.GONE
            }
        }
    }
}
