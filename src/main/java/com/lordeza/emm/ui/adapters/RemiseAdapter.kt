/*
 * Shows partner promotions as RecyclerView rows, each with a title, an expandable HTML description
 * and an arrow card. onCreateViewHolder inflates a row, and onBindViewHolder fills it from the
 * promotions entry at that position. A tap on the arrow card sends the promotion and its index to
 * the listener given at construction.
 */
package com.lordeza.emm.ui.adapters

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.borjabravo.readmoretextview.ReadMoreTextView
import com.google.android.material.card.MaterialCardView
import com.lordeza.emm.R
import com.lordeza.emm.models.PartnerPromotions

class RemiseAdapter(
    val context: Context,
    val promotions: ArrayList<PartnerPromotions>,
    val remiseAdapterListener: RemiseAdapterListener
) : RecyclerView.Adapter<RemiseAdapter.ViewHolder>() {


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Receives the promotion behind the tapped arrow card together with its index in promotions.
     */
    interface RemiseAdapterListener {
        fun onRemiseClickListener(partnerPromotions: PartnerPromotions, position: Int)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_remise, parent, false) as ConstraintLayout
        return ViewHolder(view)
    }

    override fun getItemCount() = promotions.size


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        with(holder.itemView) {
            findViewById<TextView>(R.id.remise_nom).run {
                text = promotions[position].promotion_title
            }
            // The description is parsed as HTML, so tags in promotion_desc show as formatting
            // rather than as raw text.
            findViewById<ReadMoreTextView>(R.id.remise_conditions).text =
                Html.fromHtml(promotions[position].promotion_desc)

            findViewById<MaterialCardView>(R.id.arrow_container).run {
                // The lambda captures the position passed to this bind, so it reports the index
                // the row had when it was last bound.
                setOnClickListener {
                    remiseAdapterListener.onRemiseClickListener(
                        promotions[position],
                        position
                    )
                }
            }
        }
    }
}
