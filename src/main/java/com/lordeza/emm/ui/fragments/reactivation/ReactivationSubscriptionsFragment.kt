/*
 * Lets the user choose a subscription during reactivation and then opens the payment-mode screen.
 * When the view is created, it binds an adapter to the subscriptions list, observes the
 * activity-scoped UserViewModel's subscription result and then requests the list. The observer
 * fills the list, and either picks a lone subscription and navigates at once or shows the list for
 * a manual choice. Before each navigation the chosen id is written to
 * viewModel.subscriptionSelected, and redirectOneCell makes a later return to this screen close
 * the activity.
 */
package com.lordeza.emm.ui.fragments.reactivation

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
import com.lordeza.emm.ui.activities.MyActivity
import com.lordeza.emm.ui.adapters.SubscriptionsAdapter
import com.lordeza.emm.ui.fragments.accueil.profil.BaseFragment
import com.lordeza.emm.viewmodels.UserViewModel

class ReactivationSubscriptionsFragment : BaseFragment(),
    View.OnClickListener,
    SubscriptionsAdapter.SubscriptionsAdapterListener {
    /**
     * Scoped to the activity, so the selected subscription set here is visible to other fragments
     * of the same activity.
     */
    lateinit var viewModel: UserViewModel
    private lateinit var subscriptionsAdapter: SubscriptionsAdapter
    /**
     * The adapter holds this same instance, so it is refilled in place rather than replaced.
     */
    var subscriptions = ArrayList<Subscription>()
    /**
     * Set only by the automatic redirect; the field keeps its value while the view is recreated,
     * so the next onViewCreated sees true.
     */
    var redirectOneCell = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        return inflater.inflate(R.layout.fragment_inscription_subscriptions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as MyActivity).setScreenAnalytics("Abonnement")
        viewModel = ViewModelProviders.of(requireActivity()).get(UserViewModel::class.java)

        // Coming back after the automatic single-subscription redirect closes the screen
        if (redirectOneCell) {
            // Cleared before finishing so the flag does not stay set.
            redirectOneCell = false
            requireActivity().finish()
        } else {
            subscriptionsAdapter = SubscriptionsAdapter(
                requireContext(), subscriptions, this
            )
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = subscriptionsAdapter


            initObserver()
            viewModel.getSubscriptions(auth = StorePreferences.token, countryId = StorePreferences.country_id)


            requireView().findViewById<FloatingActionButton>(R.id.btnSuivant).setOnClickListener(this)
        }
    }

    fun initObserver() {
        // The observer is tied to the view lifecycle, and each handled result is reset to null,
        // which the first branch ignores, so a recreated view does not handle the same response
        // twice.
        viewModel.resultSubscriptions.observe(viewLifecycleOwner, Observer { result: WebServiceResult? ->
            if (result == null) {
                return@Observer
            } else if (result is WebServiceResultFailure) {

                requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.content_abonnement).visibility = View.VISIBLE
                Snackbar.make(
                    requireView().findViewById<ConstraintLayout>(R.id.content),
                    result.msg!!,
                    Snackbar.LENGTH_LONG
                ).show()
                viewModel.resultSubscriptions.value = null
            } else if (result is LoadListSuccess<*>) {


                requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                subscriptions.clear()
                // Clearing and adding, instead of assigning a new list, keeps the adapter pointing
                // at the data it displays.
                subscriptions.addAll(result.list as List<Subscription>)
                Log.e("list", "listResult=" + subscriptions)
                viewModel.resultSubscriptions.value = null
                // Example: a single subscription with abonnement_id 7 sets subscriptionSelected to
                // 7 and navigates without showing the list; zero or several results reveal the
                // list instead.
                if (subscriptions.size == 1) {
                    viewModel.subscriptionSelected = subscriptions.get(0).abonnement_id
                    redirectOneCell = true
                    redirect()
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.content_abonnement).visibility = View.VISIBLE
                    subscriptionsAdapter.notifyDataSetChanged()
                }
            }


        })

    }

    fun redirect() {
        findNavController().navigate(
            ReactivationSubscriptionsFragmentDirections.actionReactivationSubscriptionsFragmentToReactivationModePaimentFragment()
        )

    }

    override fun onClick(v: View) {
        if (v.id == R.id.btnSuivant) {
            // A selectedId of -1 means no row has been tapped, so a prompt is shown and no
            // navigation happens.
            if (subscriptionsAdapter.selectedId == -1) {
                Snackbar.make(
                    requireView().findViewById<ConstraintLayout>(R.id.content),
                    getString(R.string.msg_type_abonnement),
                    Snackbar.LENGTH_LONG
                ).show()
            } else {
                viewModel.subscriptionSelected = subscriptionsAdapter.selectedId
                redirect()

            }

        }
    }

    override fun onSubscriptionsClickListener(subscription: Subscription) {
        // Redraws every row so the adapter can mark the newly tapped id and unmark the previous
        // one.
        subscriptionsAdapter.selectedId = subscription.abonnement_id
        Log.e("baaae", "selected= " + subscriptionsAdapter.selectedId)
        subscriptionsAdapter.notifyDataSetChanged()
    }

}
