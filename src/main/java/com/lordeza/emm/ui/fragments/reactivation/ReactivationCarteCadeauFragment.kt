/*
 * Collects a gift card code and submits it, along with the subscription and payment choice held in
 * the activity-scoped UserViewModel, as a subscription confirmation. Tapping next validates the
 * field, swaps the next button for a progress bar and calls subscribeConfirm. An observer on
 * resultSubscribeConfirm then restores the button, shows a failure message in a snackbar or
 * finishes the activity on success, and resets the result to null. The view model must be assigned
 * before initObserver runs.
 */
package com.lordeza.emm.ui.fragments.reactivation

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.ScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.lordeza.emm.R
import com.lordeza.emm.models.UserPreferences
import com.lordeza.emm.models.WebServiceResult
import com.lordeza.emm.models.WebServiceResultFailure
import com.lordeza.emm.models.WebServiceResultSuccess
import com.lordeza.emm.ui.activities.MyActivity
import com.lordeza.emm.ui.fragments.accueil.profil.BaseFragment
import com.lordeza.emm.viewmodels.UserViewModel

class ReactivationCarteCadeauFragment : BaseFragment(), View.OnClickListener {

    lateinit var viewModel: UserViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_inscription_carte_cadeau, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = (requireActivity() as MyActivity)
        activity.setScreenAnalytics("Carte Cadeau")

        // Scoped to the hosting activity rather than this fragment, so it outlives this view and
        // supplies the subscription and payment choices read in verifChamps.
        viewModel = ViewModelProviders.of(requireActivity()).get(UserViewModel::class.java)

        // Must follow the viewModel assignment, because initObserver reads the lateinit property.
        initObserver()

        requireView().findViewById<FloatingActionButton>(R.id.btnSuivant).setOnClickListener(this)
        requireView().findViewById<FloatingActionButton>(R.id.btnRetour).setOnClickListener(this)
    }

    fun initObserver(){
        // Bound to viewLifecycleOwner, so updates stop when this view is destroyed.
        viewModel.resultSubscribeConfirm.observe(viewLifecycleOwner, object : Observer<WebServiceResult> {
            override fun onChanged(result: WebServiceResult?) {
                // Null results are skipped, which also ignores the reset to null that this
                // observer writes after handling a result.
                if (result != null) {

                    requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    requireView().findViewById<FloatingActionButton>(R.id.btnSuivant).visibility = View.VISIBLE

                    if (result is WebServiceResultFailure) {
                        val msg = result.msg!!

                        Log.e("Failure", msg)

                        Snackbar.make(requireView().findViewById<ScrollView>(R.id.content), msg, Snackbar.LENGTH_LONG).show()

                        // Clearing the result keeps a re-created view from showing this failure
                        // again.
                        viewModel.resultSubscribeConfirm.value = null

                    } else if (result is WebServiceResultSuccess) {
                        requireActivity().finish()

                        viewModel.resultSubscribeConfirm.value = null
                    }
                }
            }
        })
    }


    fun verifChamps(){
        val carte = requireView().findViewById<EditText>(R.id.editCarte).text.toString()
        // Only an empty field is rejected, so a code made of spaces is still submitted.
        if (carte.isEmpty()) {
            requireView().findViewById<EditText>(R.id.editCarte).error = getString(R.string.msg_saisir_carte_cadeau)
            requireView().findViewById<EditText>(R.id.editCarte).requestFocus()
            return
        }

        // Hiding the next button while the request is pending blocks double submission. The
        // observer shows it again once any non-null result arrives.
        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        requireView().findViewById<FloatingActionButton>(R.id.btnSuivant).visibility = View.GONE

        val userToken = UserPreferences.token
        val subscriptionSelected = viewModel.subscriptionSelected
        val paimentSelected = viewModel.paimentSelected!!

        // Returns before the server answers, and the outcome comes back later through
        // resultSubscribeConfirm.
        viewModel.subscribeConfirm(userToken, subscriptionSelected, paimentSelected.abonnement_tarifs_id, null, carte)
    }


    override fun onClick(v: View) {
        when(v.id){

            R.id.btnRetour -> {
                requireActivity().onBackPressed()
            }

            R.id.btnSuivant -> {
                verifChamps()
            }

        }
    }
}
