/*
 * Shows a paged history of uses as one flat RecyclerView list. Each count and each bind rebuilds
 * the flat rows from the list of pages, so the caller only has to append a page and notify the
 * adapter for it to appear.
 */
package com.lordeza.emm.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lordeza.emm.R
import com.lordeza.emm.models.History
import com.lordeza.emm.models.HistoryBody

/**
 * list holds one HistoryBody per loaded page; the rows of all pages are shown one after the
 * other, in page order.
 */
class HistoriqueAdapter(val context: Context, val list: ArrayList<HistoryBody>) :
    RecyclerView.Adapter<HistoriqueAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * A page with a null history adds no rows. With pages of 20, 20 and 1 rows, position 40 is the
     * only row of the third page.
     */
    private fun rows(): List<History> = list.flatMap { it.history.orEmpty() }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_historique, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = rows().size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val history = rows()[position]
        with(holder.itemView) {
            findViewById<TextView>(R.id.historique_date).text = history.time
            findViewById<TextView>(R.id.historique_partenaire).text = history.partner_name
            // The discount is shown with a percent sign after it, so 20 reads as 20%.
            findViewById<TextView>(R.id.historique_remise).text = "${history.promotion_discount}%"
        }
    }
}
