/*
 * Lists a partner's points of sale in a RecyclerView and passes the tapped Location to
 * PDVAdapterListener. The click handler is set once per holder, in its init. It looks up the row
 * by the holder's current adapter position, so it follows the holder as it is rebound to other
 * rows.
 */
package com.lordeza.emm.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lordeza.emm.R
import com.lordeza.emm.models.Location

/**
 * Points of sale of a partner: name and address. A tap on a row reports its location.
 */
class PDVAdapter(
    val context: Context,
    val list: ArrayList<Location>,
    val pdvAdapterListener: PDVAdapterListener
) : RecyclerView.Adapter<PDVAdapter.ViewHolder>() {

    interface PDVAdapterListener {
        fun onPDVAdapterListener(location: Location)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // adapterPosition is read when the tap happens, because a recycled holder shows
                // different rows over its life.
                pdvAdapterListener.onPDVAdapterListener(list[adapterPosition])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_pdv, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        with(holder.itemView) {
            findViewById<TextView>(R.id.pdv_nom).text = list[position].partner_location_nom
            findViewById<TextView>(R.id.pdv_adresse).text = list[position].partner_location_addr
        }
    }
}
