/*
 * Lets the user pick a subscription during registration and then registers with it. When the view
 * is created, it hides the content, shows the progress bar and asks the activity-scoped
 * UserViewModel for the subscriptions. The resultSubscriptions observer fills the shared list. It
 * then either shows the list or, when there is exactly one entry, registers that entry straight
 * away. Registration goes through callHandleRegister, and its outcome arrives on
 * resultHandleRegister, which picks the next screen. Each observer sets its LiveData back to null
 * after handling a result, and both ignore null, so a handled result is not acted on again when
 * the view is recreated.
 */
package com.lordeza.emm.ui.fragments.authentification2

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.lordeza.emm.R
import com.lordeza.emm.models.LoadListSuccess
import com.lordeza.emm.models.StorePreferences
import com.lordeza.emm.models.Subscription
import com.lordeza.emm.models.WebServiceResult
import com.lordeza.emm.models.WebServiceResultFailure
import com.lordeza.emm.models.WebServiceResultSuccessClient
import com.lordeza.emm.ui.activities.MyActivity
import com.lordeza.emm.ui.adapters.SubscriptionsAdapter
import com.lordeza.emm.ui.fragments.accueil.profil.BaseFragment
import com.lordeza.emm.viewmodels.UserViewModel

class Auth2SubscriptionsFragment : BaseFragment(), View.OnClickListener,SubscriptionsAdapter.SubscriptionsAdapterListener {

    /**
     * Scoped to the activity, so the values written here (subscriptionSelected, userCreated,
     * userToken, processGold, urlPaimentOoredoo) are kept in a model that outlives this fragment's
     * view.
     */
    lateinit var viewModel : UserViewModel

    /**
     * The observer clears and refills this same list object instead of replacing it, then notifies
     * the adapter that was built with it.
     */
    var subscriptions = ArrayList<Subscription>()

    /**
     * Being a field rather than view state, it outlives the view, so it is still set when the user
     * comes back to this fragment after the lone subscription was registered automatically.
     */
    var redirectOneCell = false
    private lateinit var subscriptionsAdapter: SubscriptionsAdapter


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_inscription_subscriptions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

       (requireActivity() as MyActivity).setScreenAnalytics("Abonnement")

        // The content stays hidden until the subscription list arrives or the request fails.
        requireView().findViewById<ConstraintLayout>(R.id.content_abonnement).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE

        viewModel = ViewModelProviders.of(requireActivity()).get(UserViewModel::class.java)

        // On returning here after an automatic single-subscription registration, the flag is
        // cleared and this screen is skipped by going back.
        if(redirectOneCell){
            redirectOneCell = false
            requireActivity().onBackPressed()
        }else{
            // Created before initObserver and the click listener, because both the observer and
            // onClick use subscriptionsAdapter.
            subscriptionsAdapter = SubscriptionsAdapter(requireContext(),subscriptions, this)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = subscriptionsAdapter

            initObserver()
            // The answer comes back through resultSubscriptions, which is observed by the observer
            // registered just above.
            viewModel.getSubscriptions(StorePreferences.token,StorePreferences.country_id)

            requireView().findViewById<FloatingActionButton>(R.id.btnSuivant).setOnClickListener(this)
        }
    }

    fun initObserver() {

        // Bound to viewLifecycleOwner, so the observer is removed with the view and registered
        // again on each onViewCreated.
        viewModel.resultSubscriptions.observe(viewLifecycleOwner, object : Observer<WebServiceResult> {
            override fun onChanged(result: WebServiceResult?) {

                if (result != null) {
                    if (result is WebServiceResultFailure) {

                        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                        requireView().findViewById<ConstraintLayout>(R.id.content_abonnement).visibility = View.VISIBLE

                        Snackbar.make(
                            requireView().findViewById<ConstraintLayout>(R.id.content),
                            result.msg!!,
                            Snackbar.LENGTH_LONG
                        ).show()
                        viewModel.resultSubscriptions.value = null
                    }
                    else if (result is LoadListSuccess<*>) {

                            subscriptions.clear()
                            subscriptions.addAll(result.list as List<Subscription>)
                            Log.e("list", "listResult=" + subscriptions)

                            viewModel.resultSubscriptions.value = null

                            // A single subscription is selected and registered directly
                            if(subscriptions.size==1){

                                // Example: if the list holds one entry with abonnement_id 5,
                                // subscriptionSelected becomes 5, the progress bar stays up with
                                // the content hidden, and registration starts without a tap.
                                viewModel.subscriptionSelected = subscriptions[0].abonnement_id
                                redirectOneCell = true
                                callHandleRegister()
                            }else {
                                // With zero or several entries, the list is shown; with zero
                                // entries the user cannot select anything, so btnSuivant only
                                // shows the warning.
                                requireView().findViewById<ProgressBar>(R.id.progress).visibility =
                                    View.GONE
                                requireView().findViewById<ConstraintLayout>(R.id.content_abonnement).visibility =
                                    View.VISIBLE

                                subscriptionsAdapter.notifyDataSetChanged()
                            }

                        }
                    }
                }
        })






        viewModel.resultHandleRegister.observe(viewLifecycleOwner, object : Observer<WebServiceResult> {
            override fun onChanged(result: WebServiceResult?) {

                if(result!=null){
                    if(result is WebServiceResultFailure){

                        // INVISIBLE rather than GONE, so the progress bar keeps its place in the
                        // layout.
                        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
                        requireView().findViewById<FloatingActionButton>(R.id.btnSuivant).visibility = View.VISIBLE
                        // Still hidden when the only subscription was registered on its own: the
                        // user then picks it to try again.
                        requireView().findViewById<ConstraintLayout>(R.id.content_abonnement).visibility = View.VISIBLE

                        Snackbar.make(
                            requireView().findViewById<ConstraintLayout>(R.id.content),
                            result.msg!!,
                            Snackbar.LENGTH_LONG
                        ).show()
                        viewModel.resultHandleRegister.value = null
                    }else if (result is WebServiceResultSuccessClient){

                        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
                        requireView().findViewById<FloatingActionButton>(R.id.btnSuivant).visibility = View.VISIBLE

                        viewModel.userCreated = result.user
                        viewModel.userToken = result.token!!

                        Log.e("tagg","handle register= op="+result.operator+" action="+result.action)

                        // CHECK OPERATOR
                        if(result.action.equals("verify-operator")){

                            viewModel.processGold = true

                            if(result.operator.equals("ooredoo")){ // webview paiment

                                // An empty URL leaves the user on this screen with an error
                                // message, and btnSuivant is visible again so they can retry.
                                if(result.url!!.length>0){
                                    viewModel.urlPaimentOoredoo = result.url

                                    findNavController().navigate(Auth2SubscriptionsFragmentDirections.actionAuth2SubscriptionsFragmentToAuth2WebviewFragment())
                                }else{
                                    Snackbar.make(
                                        requireView().findViewById<ConstraintLayout>(R.id.content),
                                        R.string.msg_erreur_ooredoo,
                                        Snackbar.LENGTH_LONG
                                    ).show()
                                }
                            }else{
                                findNavController().navigate(Auth2SubscriptionsFragmentDirections.actionAuth2SubscriptionsFragmentToAuth2SMSGoldFragment())
                            }
                        }else{ // CHECKED
                            // Any other action means registration is done, so both flags are
                            // cleared before going to the infos step.
                            viewModel.processGold = false
                            viewModel.goToApp = false
                            findNavController().navigate(Auth2SubscriptionsFragmentDirections.actionAuth2SubscriptionsFragmentToInfos2Fragment())
                        }
                        // Cleared after navigating, so the result is not replayed if this
                        // fragment's view is recreated on return.
                        viewModel.resultHandleRegister.value = null
                    }
                }

            }

        })
    }

    /**
     * Shows progress and hides btnSuivant so that no second request can be started while one is
     * pending. The call sends the stored token, the phone number held in the view model, the
     * Firebase token and the chosen subscription id.
     */
    fun callHandleRegister() {

        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        requireView().findViewById<FloatingActionButton>(R.id.btnSuivant).visibility = View.INVISIBLE


        val userToken = StorePreferences.token
        viewModel.handleRegister(
            userToken,
            viewModel.tel,
            MyActivity.fireBaseToken,
            viewModel.subscriptionSelected
        )
    }

    override fun onClick(v: View) {

        when (v.id) {
            R.id.btnSuivant -> {
                // A selectedId of -1 means no subscription has been tapped yet, so registration is
                // refused with a message.
                if (subscriptionsAdapter.selectedId == -1) {
                    Snackbar.make(
                        requireView().findViewById<ConstraintLayout>(R.id.content),
                        getString(R.string.msg_type_abonnement),
                        Snackbar.LENGTH_LONG
                    ).show()

                } else {
                    // The choice is copied into the view model because callHandleRegister reads it
                    // from there, as the single-subscription path also does.
                    viewModel.subscriptionSelected = subscriptionsAdapter.selectedId
                    callHandleRegister()
                }
            }
        }
    }

    /**
     * A tap only records the choice in the adapter and redraws the list so the selection shows;
     * registration waits for btnSuivant.
     */
    override fun onSubscriptionsClickListener(subscription: Subscription) {

        subscriptionsAdapter.selectedId = subscription.abonnement_id

        Log.e("baaae","selected= "+subscriptionsAdapter.selectedId)

        subscriptionsAdapter.notifyDataSetChanged()
    }
}
