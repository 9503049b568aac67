/*
 * Lets the user pick a payment method for the subscription held in the activity-scoped
 * UserViewModel, then subscribes with that method. onViewCreated shows a progress bar, wires the
 * adapter and observers, and asks the view model for the methods. The resultPayments observer
 * either picks a method by itself (a single entry, or one with priority 1) or shows the list for
 * the user to choose. tarifSelected hands the choice to the view model's subscribe call, and the
 * resultSubscribe observer moves on to the SMS or web view screen. Each observer sets its LiveData
 * back to null after handling it.
 */
package com.lordeza.emm.ui.fragments.reactivation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.lordeza.emm.R
import com.lordeza.emm.models.AbonnementPayment
import com.lordeza.emm.models.LoadListSuccess
import com.lordeza.emm.models.StorePreferences
import com.lordeza.emm.models.UserPreferences
import com.lordeza.emm.models.WebServiceResultFailure
import com.lordeza.emm.models.WebServiceResultSuccess
import com.lordeza.emm.ui.activities.MyActivity
import com.lordeza.emm.ui.adapters.SubscriptionsPaymentsAdapter
import com.lordeza.emm.ui.fragments.accueil.profil.BaseFragment
import com.lordeza.emm.viewmodels.UserViewModel

class ReactivationModePaimentFragment : BaseFragment(), View.OnClickListener, SubscriptionsPaymentsAdapter.SubscriptionsPaymentsListener {

    /**
     * Set when a method was chosen without the user; on the next onViewCreated, such as after
     * coming back from the next screen, it is cleared and the fragment steps back at once instead
     * of loading again.
     */
    var redirectOneCell: Boolean = false
    var selectedPayment: AbonnementPayment? = null
    private lateinit var paymentsAdapter: SubscriptionsPaymentsAdapter
    /**
     * The adapter holds this same list, so it is cleared and refilled in place and then redrawn
     * with notifyDataSetChanged.
     */
    var payments = ArrayList<AbonnementPayment>()
    lateinit var viewModel : UserViewModel
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_inscription_subscriptions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as MyActivity).setScreenAnalytics("Tarifs")
        // The content stays hidden and the progress bar stays visible until a result arrives.
        requireView().findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.content_abonnement).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        viewModel = ViewModelProviders.of(requireActivity()).get(UserViewModel::class.java)
        // Clears any choice left from an earlier view.
        selectedPayment = null
        if (redirectOneCell) {
            redirectOneCell = false
            requireActivity().onBackPressed()
        }
        else {
            paymentsAdapter = SubscriptionsPaymentsAdapter(
                requireContext(),
                payments,
                this
            )
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = paymentsAdapter
            // Must follow the adapter assignment, because the list observer uses the lateinit
            // paymentsAdapter.
            initObserver()
            viewModel.loadSubscriptionPayments(
                StorePreferences.token,
                viewModel.subscriptionSelected, StorePreferences.country_id
            )
            requireView().findViewById<TextView>(R.id.txtTitre).text = getString(R.string.mode_de_paiement)
            requireView().findViewById<FloatingActionButton>(R.id.btnSuivant).setOnClickListener(this)
        }
    }

     fun initObserver() {
        viewModel.resultPayments.observe(viewLifecycleOwner, Observer { result ->
            if (result != null) {
                if (result is WebServiceResultFailure) {
                    requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    requireView().findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.content_abonnement).visibility = View.VISIBLE
                    Snackbar.make(requireView().findViewById(R.id.content), result.msg!!, Snackbar.LENGTH_LONG).show()
                    // The view model outlives this view, so a kept value would be delivered again
                    // to the observer registered on the next onViewCreated.
                    viewModel.resultPayments.value = null
                } else if (result is LoadListSuccess<*>) {
                    requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE

                    payments.clear()
                    payments.addAll(result.list as List<AbonnementPayment>)
                    viewModel.resultPayments.value = null
                    // With exactly one method, for example a list of size 1, it is used at once
                    // and the list is never shown.
                    if (payments.size == 1) {
                        selectedPayment = payments.get(0)
                        redirectOneCell = true
                        tarifSelected()
                    } else {
                        var index = -1

                        // preselect the last payment with priority 1, if any
                        payments.forEachIndexed { idx, value ->

                            if (value.abonnement_tarifs_priority == 1) {
                                index = idx
                            }
                        }
                        // In the automatic case the content stays hidden and the progress bar
                        // keeps running until the subscribe result arrives.
                        if (index > -1){
                            selectedPayment = payments.get(index)
                            redirectOneCell = true
                            tarifSelected()
                        }else {
                            requireView().findViewById<androidx.constraintlayout.widget.ConstraintLayout>(
                                R.id.content_abonnement
                            ).visibility = View.VISIBLE
                            paymentsAdapter.notifyDataSetChanged()
                        }
                    }

                }
            }
        })
        viewModel.resultSubscribe.observe(viewLifecycleOwner, Observer { result ->
            if (result != null) {
                if (result is WebServiceResultFailure) {
                    // Still hidden when the payment was chosen on its own: the user then picks one
                    // to try again.
                    requireView().findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.content_abonnement).visibility = View.VISIBLE
                    Snackbar.make(requireView().findViewById(R.id.content), result.msg!!, Snackbar.LENGTH_LONG).show()
                    viewModel.resultSubscribe.value = null
                } else if (result is WebServiceResultSuccess) {
                    requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    // These two modules always go to the SMS screen, whatever the operator.
                    if (viewModel.paimentSelected!!.country_payments_methods_module == "Tn_carte_recharge" || viewModel.paimentSelected!!.country_payments_methods_module == "SMT_Tunisie") {
                        findNavController().navigate(ReactivationModePaimentFragmentDirections.actionReactivationModePaimentFragmentToReactivationSMSFragment())
                    }
                    else {
                        if (UserPreferences.client_operator == "ooredoo") {
                            // For the ooredoo operator, msg carries the payment URL, which the web
                            // view screen reads from the view model.
                            viewModel.urlPaimentOoredoo = result.msg!!
                            findNavController().navigate(ReactivationModePaimentFragmentDirections.actionReactivationModePaimentFragmentToReactivationWebviewFragment())
                        } else {
                            findNavController().navigate(ReactivationModePaimentFragmentDirections.actionReactivationModePaimentFragmentToReactivationSMSFragment())
                        }
                    }
                    viewModel.resultSubscribe.value = null
                }
            }
        })
    }

    /**
     * Needs selectedPayment to be non-null, because the second line dereferences it with !!.
     */
    fun tarifSelected() {
        viewModel.paimentSelected = selectedPayment
        viewModel.subscribe(UserPreferences.token, viewModel.paimentSelected!!.abonnement_tarifs_id)
    }

    override fun onClick(v: View) {
        // Only btnSuivant is registered with this listener.
        when(v.id) {
            R.id.btnSuivant -> {
                if (selectedPayment != null) {
                    tarifSelected()
                }
                else {
                    Snackbar.make(requireView().findViewById(R.id.content), getString(R.string.msg_mode_paiement), Snackbar.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onSubscriptionsPaymentsClickListener(payment: AbonnementPayment) {
        // Stores the id so the adapter can mark the chosen row, and notifyDataSetChanged redraws
        // every row so only that row stays marked.
        paymentsAdapter.selectedId = payment.abonnement_tarifs_id
        selectedPayment = payment
        paymentsAdapter.notifyDataSetChanged()
    }

}
