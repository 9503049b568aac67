/*
 * Runs the startup screen. It logs the store account in through StoreViewModel with credentials
 * from string resources. On a LoginSuccess it copies the token, store id and name and the first
 * subscription's ids into StorePreferences, and refills StoreViewModel.subscriptions. A connected
 * user is sent on to AccueilActivity, and this activity finishes itself on a later resume.
 * Otherwise a two-page ViewPager is shown, and currentPage decides whether the Inscription button
 * turns the page or opens AuthetificationActivity.
 */
package com.lordeza.emm.ui.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.google.android.material.snackbar.Snackbar
import com.lordeza.emm.R
import com.lordeza.emm.data.client.Client
import com.lordeza.emm.models.LoginSuccess
import com.lordeza.emm.models.StorePreferences
import com.lordeza.emm.models.WebServiceResult
import com.lordeza.emm.models.WebServiceResultFailure
import com.lordeza.emm.receiver.AppSignatureHelper
import com.lordeza.emm.ui.adapters.PagerFragmentsAdapter
import com.lordeza.emm.ui.fragments.DemarrageFirstFragment
import com.lordeza.emm.ui.fragments.DemarrageSecondFragment
import com.lordeza.emm.viewmodels.StoreViewModel
import kotlinx.android.synthetic.main.activity_demarrage.*

class DemarrageActivity : MyActivity(), ViewPager.OnPageChangeListener, View.OnClickListener {

    // Starts at 0 to match the pager's first page; onPageSelected updates it and onClick reads it
    // to choose the Inscription button's action.
    var currentPage: Int = 0
    lateinit var viewModel: StoreViewModel
    // Cleared at the end of the first onResume so that later resumes, and only those, may finish
    // the activity.
    var first = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_demarrage)


        val appSignatureHeper = AppSignatureHelper(applicationContext)

        appSignatureHeper.getAppSignatures()

        setScreenAnalytics("Démarrage")

        viewModel = ViewModelProviders.of(this).get(StoreViewModel::class.java)
        initObserver()
        val email = getString(R.string.loginstore_email)
        val pwd = getString(R.string.loginstore_psw)
        // Runs on each creation, connected or not, so a successful login refreshes
        // StorePreferences on every launch.
        viewModel.storeLogin(email, pwd)


        // This activity stays under AccueilActivity; when the user comes back to it, onResume
        // finishes it.
        if (isConnected()) {


            startActivity(Intent(applicationContext, AccueilActivity::class.java))


        }
        Log.e("BASE_URL", "BASE_URLLO=" + Client.BASE_URL)
        // Page order matters: index 0 is DemarrageFirstFragment and 1 is DemarrageSecondFragment,
        // the two indexes onPageSelected and onClick handle.
        val adapter = PagerFragmentsAdapter(supportFragmentManager)
        adapter.addFragment(DemarrageFirstFragment())
        adapter.addFragment(DemarrageSecondFragment())
        demarrageViewPager.adapter = adapter

        indicator.setViewPager(demarrageViewPager)
        demarrageViewPager.addOnPageChangeListener(this)

        btnInscription.setOnClickListener(this)
        btnConnexion.setOnClickListener(this)


    }


    fun initObserver() {
        viewModel.resultStoreLogin.observe(this, object : Observer<WebServiceResult> {
            override fun onChanged(result: WebServiceResult?) {
                if (result != null) {
                    if (result is WebServiceResultFailure) {
                        Log.e("Failure", result.msg!!)
                        // The indefinite Snackbar stays until dismissed, and its action repeats
                        // the login with the same resource credentials.
                        Snackbar.make(this@DemarrageActivity.content, result.msg, Snackbar.LENGTH_INDEFINITE)
                            .setAction("Réessayer") {
                                val email = getString(R.string.loginstore_email)
                                val pwd = getString(R.string.loginstore_psw)
                                viewModel.storeLogin(email, pwd)
                            }.show()
                        // Null consumes the result: the observer skips null, so a value
                        // redelivered to a new observer, as after rotation, is not handled twice.
                        viewModel.resultStoreLogin.value = null


                    } else if (result is LoginSuccess) {

                        Log.e("Success", result.store.toString())

                        // Each !! throws if the token, store or subscriptions is null, and an
                        // empty subscriptions or tarifs list throws at index 0; only the first
                        // subscription and its first tariff are kept.
                        StorePreferences.token = result.store.token!!.access_token!!
                        StorePreferences.store_id = result.store.store!!.store_id.toString()
                        StorePreferences.store_name = result.store.store!!.store_name
                        StorePreferences.store_abonnement_id = result.store.subscriptions!![0].abonnement_id.toString()
                        StorePreferences.store_tarif_id = result.store.subscriptions!![0].tarifs[0].abonnement_tarifs_id.toString()
                        // Clearing first makes this class-level list hold only the latest login's
                        // subscriptions.
                        StoreViewModel.subscriptions.clear()
                        StoreViewModel.subscriptions.addAll(result.store.subscriptions!!)
                        viewModel.resultStoreLogin.value = null


                    }
                }

            }
        })


    }

    override fun onResume() {

        super.onResume()

        if (!first) {
            //finish the activity when the user comes back to it already connected
            if (isConnected()) {
                finish()
            }

        }

        first = false


    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        when (position) {
            0 -> {
                btnInscription.text = "Suivant"
            }
            1 -> btnInscription.text = "Inscription"

        }

        currentPage = position
    }

    override fun onClick(v: View) {

        when (v.id) {

            R.id.btnConnexion -> {
                startActivity(Intent(applicationContext, AuthetificationActivity::class.java))

            }
            R.id.btnInscription -> {
                // On page 0 the button only moves to page 1; on page 1 it opens the phone screen,
                // where an unknown number goes on to sign up.
                if (currentPage == 0) demarrageViewPager.setCurrentItem(1, true)
                else startActivity(Intent(applicationContext, AuthetificationActivity::class.java))
            }
        }


    }


}
