/*
 * Lists the payment modes for the subscription chosen earlier in the flow, lets the user pick one,
 * subscribes with it and then navigates to the next payment screen. onViewCreated attaches the
 * adapter to the shared payments list, registers observers on the activity-scoped UserViewModel's
 * resultPayments and resultSubscribe, and requests the list. A list with exactly one mode is
 * selected and subscribed to at once, without showing the screen. When a subscription succeeds,
 * redirectToPaiment picks the SMS or webview destination from the payment module and the user's
 * operator. Each observer writes null back after handling a result, so that result is not handled
 * again.
 */
package com.lordeza.emm.ui.fragments.authentification2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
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
import com.lordeza.emm.models.WebServiceResultFailure
import com.lordeza.emm.models.WebServiceResultSuccess
import com.lordeza.emm.ui.activities.MyActivity
import com.lordeza.emm.ui.adapters.SubscriptionsPaymentsAdapter
import com.lordeza.emm.ui.fragments.accueil.profil.BaseFragment
import com.lordeza.emm.viewmodels.UserViewModel

@Suppress("PrivatePropertyName", "UNUSED_ANONYMOUS_PARAMETER")
class Auth2ModePaimentFragment : BaseFragment(), View.OnClickListener,
    SubscriptionsPaymentsAdapter.SubscriptionsPaymentsListener {


    /**
     * Scoped to the activity, so subscriptionSelected, userToken, userCreated and both result
     * LiveData are shared with the other fragments of the flow.
     */
    lateinit var viewModel: UserViewModel
    /**
     * The adapter holds this same list instance, and it is refilled in place, so reassigning the
     * property would leave the adapter showing the old list.
     */
    var payments = ArrayList<AbonnementPayment>()
    private lateinit var paymentsAdapter: SubscriptionsPaymentsAdapter

    /**
     * Null until a row is tapped or a one-entry list arrives; tarifSelected and redirectToPaiment
     * use it with !! and must only run after it is set.
     */
    var selectedPayment:AbonnementPayment?= null

    /**
     * Lives on the fragment instance rather than the view, so it is still true when the view is
     * recreated on returning from the next screen.
     */
    var redirectOneCell=false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_inscription_subscriptions, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (requireActivity() as MyActivity).setScreenAnalytics("Tarifs")

        // Content stays hidden and the spinner shown until the payment list result arrives.
        requireView().findViewById<ConstraintLayout>(R.id.content_abonnement).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE

        viewModel = ViewModelProviders.of(requireActivity()).get(UserViewModel::class.java)
        // Cleared on each view creation so that a choice from an earlier visit is not reused.
        selectedPayment=null
        // Returning after an automatic single-choice redirect: go back instead of reloading
        if(redirectOneCell) {
            redirectOneCell=false
            requireActivity().onBackPressed()
        }
        else {
            paymentsAdapter =
                SubscriptionsPaymentsAdapter(requireContext(), payments, this)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter =
                paymentsAdapter

            // Observers use viewLifecycleOwner, so they are removed when the view is destroyed and
            // added again on the next onViewCreated.
            initObserver()

            val token = StorePreferences.token
            // Loads the modes for the subscription picked earlier, in the stored country.
            viewModel.loadSubscriptionPayments(
                token,
                viewModel.subscriptionSelected,
                StorePreferences.country_id
            )

            requireView().findViewById<TextView>(R.id.txtTitre).text = getString(R.string.mode_de_paiement)


            requireView().findViewById<FloatingActionButton>(R.id.btnSuivant).setOnClickListener(this)

        }
    }

    fun initObserver(){
        // Null values are skipped, and null is exactly what both observers write after handling a
        // result.
        viewModel.resultPayments.observe(viewLifecycleOwner, Observer {obs->

            if (obs != null) {
                if (obs is WebServiceResultFailure) {
                    requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    requireView().findViewById<ConstraintLayout>(R.id.content_abonnement).visibility = View.VISIBLE
                    Snackbar.make(requireView().findViewById<ConstraintLayout>(R.id.content),obs.msg!!, Snackbar.LENGTH_LONG).show()
                    // Reset so that the error is not shown again when the view is recreated and
                    // observes again.
                    viewModel.resultPayments.value=null
                } else if (obs is LoadListSuccess<*>) {
                    requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    payments.clear()
                    payments.addAll(obs.list as List<AbonnementPayment>)
                    viewModel.resultPayments.value=null

                    // Only one payment mode available: select it and subscribe directly
                    if(payments.size==1)
                    {
                        // Example: one mode in the list means it is selected and subscribed to at
                        // once, and the content stays hidden behind the spinner.
                        selectedPayment=payments[0]
                        redirectOneCell=true
                        tarifSelected()


                    }
                    else {


                        // Reached for zero or several modes; with zero the list is empty and Next
                        // only shows the msg_mode_paiement message.
                        requireView().findViewById<ConstraintLayout>(R.id.content_abonnement).visibility =
                            View.VISIBLE

                        paymentsAdapter.notifyDataSetChanged()
                    }
                }
            }

        })

        // A successful subscription carries the payment URL in msg.
        viewModel.resultSubscribe.observe(viewLifecycleOwner, Observer {obs->

            if (obs != null) {
                if (obs is WebServiceResultFailure) {
                    requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    requireView().findViewById<ConstraintLayout>(R.id.content_abonnement).visibility = View.VISIBLE
                    Snackbar.make(requireView().findViewById<ConstraintLayout>(R.id.content),obs.msg!!, Snackbar.LENGTH_LONG).show()
                    viewModel.resultSubscribe.value=null
                } else if (obs is WebServiceResultSuccess) {
                    requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    requireView().findViewById<ConstraintLayout>(R.id.content_abonnement).visibility=View.VISIBLE
                    redirectToPaiment(obs.msg!!)
                    viewModel.resultSubscribe.value=null
                }
            }
        })
    }


    override fun onSubscriptionsPaymentsClickListener(payment: AbonnementPayment) {
        // The adapter highlights the row whose id matches selectedId, and the full refresh clears
        // the previously highlighted row.
        paymentsAdapter.selectedId = payment.abonnement_tarifs_id
        selectedPayment=payment
        paymentsAdapter.notifyDataSetChanged()
    }

    fun tarifSelected(){
        // Stored on the shared ViewModel so that later screens can read the chosen mode.
        viewModel.paimentSelected=selectedPayment
        requireView().findViewById<ConstraintLayout>(R.id.content_abonnement).visibility=View.GONE
        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE

        // Subscribes with userToken, while the list was loaded with StorePreferences.token.
        viewModel.subscribe(viewModel.userToken, selectedPayment!!.abonnement_tarifs_id)
    }

    fun redirectToPaiment(urlPaiment:String){
        // Both "Tn_carte_recharge" and "SMT_Tunisie" lead to the SMS screen. Any other module goes
        // to the webview only if the operator is exactly "ooredoo" (ignoreCase is false) and the
        // URL contains "http"; every other operator goes to the SMS screen.
        when (selectedPayment!!.country_payments_methods_module) {
            "Tn_carte_recharge",
            "SMT_Tunisie" -> if (selectedPayment?.country_payments_methods_module == "Tn_carte_recharge") {
                findNavController().navigate(Auth2ModePaimentFragmentDirections.actionAuth2ModePaimentFragmentToAuth2SMSNoGoldFragment())
            } else {
                findNavController().navigate(Auth2ModePaimentFragmentDirections.actionAuth2ModePaimentFragmentToAuth2SMSNoGoldFragment())
            }
            else -> if (viewModel.userCreated!!.client_operator.equals("ooredoo",false)) {
                viewModel.urlPaimentOoredoo = urlPaiment
                if (viewModel.urlPaimentOoredoo.isNotEmpty() && viewModel.urlPaimentOoredoo.contains("http")) {
                    findNavController().navigate(Auth2ModePaimentFragmentDirections.actionAuth2ModePaimentFragmentToAuth2WebviewFragment())
                } else {
                    Snackbar.make(requireView().findViewById<ConstraintLayout>(R.id.content), getString(R.string.msg_erreur_ooredoo), Snackbar.LENGTH_LONG).show()
                }

            } else {
                findNavController().navigate(Auth2ModePaimentFragmentDirections.actionAuth2ModePaimentFragmentToAuth2SMSNoGoldFragment())
            }

        }
    }

    override fun onClick(v: View) {
        // Only btnSuivant is given this listener, so other ids fall through and do nothing.
        when (v.id) {

            R.id.btnSuivant -> {
                // Without a selection Next only shows a message, which keeps the !! in
                // tarifSelected from being reached with null.
                if(selectedPayment!=null){
                    tarifSelected()
                }
                else{
                    Snackbar.make(requireView().findViewById<ConstraintLayout>(R.id.content), getString(R.string.msg_mode_paiement), Snackbar.LENGTH_LONG).show()
                }
            }
            else -> {
            }
        }


    }

}
