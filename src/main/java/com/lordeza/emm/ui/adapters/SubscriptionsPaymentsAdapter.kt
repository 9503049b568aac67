/*
 * Lists payment methods, reusing the subscription row layout with its radio button and
 * description. The AbonnementPayment of a tapped row goes to the listener. The checked radio is
 * set during binding by comparing selectedId with each payment's abonnement_tarifs_id.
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
import com.lordeza.emm.models.AbonnementPayment

class SubscriptionsPaymentsAdapter(
    val context: Context,
    val payments: ArrayList<AbonnementPayment>,
    val subscriptionsPaymentsListener: SubscriptionsPaymentsListener
): RecyclerView.Adapter<SubscriptionsPaymentsAdapter.ViewHolder>(){


    inner class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){

        init {
            itemView.setOnClickListener {
                subscriptionsPaymentsListener.onSubscriptionsPaymentsClickListener(payments[adapterPosition])
            }
        }

    }

    interface SubscriptionsPaymentsListener{
        fun onSubscriptionsPaymentsClickListener(payment: AbonnementPayment)
    }

    /**
     * Starts at -1, so no radio is checked unless some abonnement_tarifs_id is -1. Only code
     * outside this class changes it, and the rows must be rebound to show the change.
     */
    var selectedId: Int = -1


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubscriptionsPaymentsAdapter.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_subscription,parent,false) as ConstraintLayout

        return ViewHolder(itemView)
    }

    override fun getItemCount() = payments.size


    override fun onBindViewHolder(holder: SubscriptionsPaymentsAdapter.ViewHolder, position: Int) {

        with(holder.itemView) {
            findViewById<RadioButton>(R.id.radio).text = payments[position].country_payments_methods_name
            findViewById<TextView>(R.id.txtDescription).text = payments[position].country_payments_methods_desc
            // The match uses abonnement_tarifs_id, so every row carrying the selected id is
            // checked together.
            findViewById<RadioButton>(R.id.radio).isChecked = selectedId == payments[position].abonnement_tarifs_id

        }

    }


}
