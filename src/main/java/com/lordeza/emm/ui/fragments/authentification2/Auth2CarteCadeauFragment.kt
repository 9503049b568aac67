/*
 * Handles the gift-card step of registration. The user enters a card code, and verifChamps sends
 * it to subscribeConfirm on the activity-scoped UserViewModel, together with userToken,
 * subscriptionSelected and paimentSelected. The earlier steps must have filled those values, and
 * userCreated must also be set before a success arrives. initObserver reacts to
 * resultSubscribeConfirm: a failure shows the message and restores the button. A success saves the
 * token and user to preferences, opens AccueilActivity and finishes the current activity.
 */
package com.lordeza.emm.ui.fragments.authentification2

import android.content.Intent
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
import com.lordeza.emm.models.WebServiceResult
import com.lordeza.emm.models.WebServiceResultFailure
import com.lordeza.emm.models.WebServiceResultSuccess
import com.lordeza.emm.ui.activities.AccueilActivity
import com.lordeza.emm.ui.activities.MyActivity
import com.lordeza.emm.ui.fragments.accueil.profil.BaseFragment
import com.lordeza.emm.viewmodels.UserViewModel

class Auth2CarteCadeauFragment : BaseFragment(), View.OnClickListener{

    lateinit var viewModel : UserViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_inscription_carte_cadeau, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as MyActivity).setScreenAnalytics("Carte Cadeau")

        // InitViewModel
        viewModel = ViewModelProviders.of(requireActivity()).get(UserViewModel::class.java)
        initObserver()

        // listener
        requireView().findViewById<FloatingActionButton>(R.id.btnSuivant).setOnClickListener(this)
        requireView().findViewById<FloatingActionButton>(R.id.btnRetour).setOnClickListener(this)
    }




    fun initObserver() {
        viewModel.resultSubscribeConfirm.observe(viewLifecycleOwner, Observer<WebServiceResult> { result ->
            if(result != null) {
                requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                requireView().findViewById<FloatingActionButton>(R.id.btnSuivant).visibility = View.VISIBLE
                if (result is WebServiceResultFailure) {
                    Log.e("Failure", result.msg!!)
                    Snackbar.make(
                        requireView().findViewById<ScrollView>(R.id.content),
                        result.msg,
                        Snackbar.LENGTH_LONG
                    ).show()
                    viewModel.resultSubscribeConfirm.value = null
                } else if (result is WebServiceResultSuccess) {
                    val token = viewModel.userToken
                    // userCreated must have been set before this point, otherwise the non-null
                    // assertion throws.
                    val user = viewModel.userCreated
                    MyActivity.saveUserToPreferences(token, user!!)

                    val intent = Intent(requireContext(), AccueilActivity::class.java)
                    startActivity(intent)
                    // Finishing the activity means that pressing back in AccueilActivity does not
                    // return to registration.
                    requireActivity().finish()
                    viewModel.resultSubscribeConfirm.value = null
                }
            }
        })
    }

    fun verifChamps() {
        val carte = requireView().findViewById<EditText>(R.id.editCarte).text.toString()
        // An empty code is rejected locally and no request is made; any non-empty text, even
        // spaces, is sent as it is.
        if(carte.isEmpty()) {
            requireView().findViewById<EditText>(R.id.editCarte).error =getString(R.string.msg_saisir_carte_cadeau)
            requireView().findViewById<EditText>(R.id.editCarte).requestFocus()
            return
        }

        // The progress bar replaces the next button until the observer restores it, so the request
        // cannot be sent twice.
        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        requireView().findViewById<FloatingActionButton>(R.id.btnSuivant).visibility = View.GONE

        val token = viewModel.userToken
        val subscription = viewModel.subscriptionSelected
        val payment = viewModel.paimentSelected
        // paimentSelected must be non-null here; its abonnement_tarifs_id is sent as the tariff
        // and the card code goes last.
        viewModel.subscribeConfirm(token, subscription, payment!!.abonnement_tarifs_id,null, carte)
    }

    override fun onClick(v: View) {
        when(v.id) {
            // The back button simply goes back a step through the activity and keeps no entered
            // data.
            R.id.btnRetour -> {
                requireActivity().onBackPressed()
            }

            R.id.btnSuivant -> {
                verifChamps()
            }
        }
    }
}
