/*
 * Lists scan results as tappable promotion titles and keeps one of them highlighted as the current
 * choice. selectedId holds the chosen promotion_id, and lastTappedPosition holds the row drawn as
 * chosen. Tapping a title reports it to the listener, moves the selection and rebinds the old and
 * new rows. onBindViewHolder colours each title by comparing its id with selectedId.
 */
package com.lordeza.emm.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.lordeza.emm.R
import com.lordeza.emm.models.ScanResult

class ScanRemiseAdapter(
    val context: Context,
    val remises: ArrayList<ScanResult>,
    val scanRemiseAdapterListener: ScanRemiseAdapterListener
) : RecyclerView.Adapter<ScanRemiseAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {

            // Runs for every holder but has an effect only while selectedId is still 0, so the
            // first entry starts as the selection. remises must hold at least one item when a
            // holder is created.
            if (selectedId == 0) selectedId = remises[0].promotion_id!!

            itemView.findViewById<TextView>(R.id.remise)
                .setOnClickListener {
                    scanRemiseAdapterListener.onScanRemiseClickListener(
                        remises[adapterPosition]
                    )
                    selectedId = remises[adapterPosition].promotion_id!!
                    // The previous row is rebound first so its title turns dark again. For
                    // example, with row 0 selected, tapping row 3 refreshes row 0, stores 3, then
                    // refreshes row 3 in purple.
                    notifyItemChanged(lastTappedPosition)
                    lastTappedPosition = adapterPosition
                    notifyItemChanged(lastTappedPosition)
                }

        }
    }

    interface ScanRemiseAdapterListener {
        fun onScanRemiseClickListener(scanResult: ScanResult)
    }

    var selectedId: Int = 0
    var lastTappedPosition: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_scan2, parent, false) as ConstraintLayout
        return ViewHolder(view)
    }

    override fun getItemCount() = remises.size


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        with(holder.itemView) {
            findViewById<TextView>(R.id.remise).text = remises[position].promotion_title
            // The selected remise is shown in purple, the others in the usual dark text.
            findViewById<TextView>(R.id.remise).setTextColor(ResourcesCompat.getColor(context.resources,
                if (remises[position].promotion_id == selectedId) R.color.purple else R.color.text_dark, null))
            // A tap elsewhere on the row only reports the item to the listener and leaves the
            // selection and the colours unchanged.
            setOnClickListener {
                scanRemiseAdapterListener.onScanRemiseClickListener(remises[position])
            }
        }

    }

}
