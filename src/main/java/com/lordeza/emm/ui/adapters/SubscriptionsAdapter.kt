/*
 * Shows subscription offers as rows with a radio button and a description, and reports the
 * Subscription of a tapped row to the listener. Which radio is checked depends only on selectedId,
 * which is matched against abonnement_id whenever a row is bound.
 */
package com.lordeza.emm.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.lordeza.emm.R
import com.lordeza.emm.models.Subscription

class SubscriptionsAdapter(
    val context:Context,
    val subscriptions: ArrayList<Subscription>,
    val subscriptionsAdapterListener: SubscriptionsAdapterListener
    ): RecyclerView.Adapter<SubscriptionsAdapter.ViewHolder>(){

    inner class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){

        init {
            // adapterPosition is read at tap time, so the reported item follows the row's current
            // place in the list.
            itemView.setOnClickListener {
                subscriptionsAdapterListener.onSubscriptionsClickListener(
                    subscriptions[adapterPosition])
            }

        }

    }

    /**
     * The value -1 leaves every radio unchecked unless some abonnement_id equals -1. Nothing in
     * this class changes it, so a new choice shows only after a caller sets it and the rows are
     * rebound.
     */
    var selectedId: Int = -1

    interface SubscriptionsAdapterListener{
        fun onSubscriptionsClickListener(subscription: Subscription)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubscriptionsAdapter.ViewHolder {

        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_subscription,parent,false) as ConstraintLayout

        return ViewHolder(itemView)

    }

    override fun getItemCount() = subscriptions.size


    override fun onBindViewHolder(holder: SubscriptionsAdapter.ViewHolder, position: Int) {
        with(holder.itemView) {
            findViewById<RadioButton>(R.id.radio).text = subscriptions[position].abonnement_nom
            findViewById<TextView>(R.id.txtDescription).text = subscriptions[position].abonnement_desc
            findViewById<RadioButton>(R.id.radio).isChecked = selectedId == subscriptions[position].abonnement_id

        }

    }


}
