/*
 * Splash screen that logs the store in with built-in credentials, checks the app version, then
 * opens DemarrageActivity or the forced-update screen. onCreate picks the server from the saved
 * country, starts the login, registers both observers and starts the version request unless
 * "ignorerMAJ" is present. The login observer saves the store data and sets storeLoginReplied. The
 * version observer either leaves through MiseAJour or calls hundlerToDemarrage, which keeps
 * waiting until that flag is set. Each observer sets its LiveData back to null after handling a
 * result, and nulls are ignored.
 */
package com.lordeza.emm.ui.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.snackbar.Snackbar
import com.lordeza.emm.R
import com.lordeza.emm.data.client.Client
import com.lordeza.emm.models.LoginSuccess
import com.lordeza.emm.models.StorePreferences
import com.lordeza.emm.models.WebServiceResult
import com.lordeza.emm.models.WebServiceResultFailure
import com.lordeza.emm.models.versionSuccess
import com.lordeza.emm.viewmodels.StoreViewModel
import com.lordeza.module_mise_a_jour.MiseAJour

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : MyActivity() {

    // Scoped to this activity through ViewModelProviders, so it holds the login and version
    // LiveData that the observers read.
    lateinit var viewModel: StoreViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setScreenAnalytics("SplashScreen")

        viewModel = ViewModelProviders.of(this).get(StoreViewModel::class.java)

        // A country id outside 1..3 is reset to 1 so the when below always matches a branch. For
        // example, 5 becomes 1 and selects server_tunisia.
        var id=StorePreferences.country_id
        if(id<1|| id>3)
        {
            StorePreferences.country_id=1
        }
        when (StorePreferences.country_id) {
            1 ->
                Client.baseUrl=getString(R.string.server_tunisia)
            2 ->
                Client.baseUrl=getString(R.string.server_congo)
            3 ->
                Client.baseUrl=getString(R.string.server_cote_d_ivoir)
        }
        val email=getString(R.string.loginstore_email)
        val psw=getString(R.string.loginstore_psw)
        // The login starts before initObserver runs. A LiveData hands its latest value to a newly
        // registered observer, so an early reply is still handled.
        viewModel.storeLogin(email, psw)
        initObserver()
        val rotation: Animation = AnimationUtils.loadAnimation(
            applicationContext,
            R.anim.rotate
        )
        val progressView = findViewById<ImageView>(R.id.progress)
        progressView.startAnimation(rotation)

        Client.baseUrl = getString(R.string.server_tunisia)

        val extras = intent.extras
        // "ignorerMAJ" skips the version check
        if (extras != null && extras.containsKey("ignorerMAJ")) {
            hundlerToDemarrage()
        } else {
            viewModel.getVersion(email)
        }
    }

    // Used both for the first delay in hundlerToDemarrage and for each later re-check of
    // storeLoginReplied.
    private val SPLASH_TIME_OUT:Long = 1000
    // The no-argument Handler binds to the looper of the thread that creates it, here the main
    // thread, so the posted runnable can start activities.
    private val handler = Handler()

    // Set once the store login has replied: the splash leaves only after its result is handled, as
    // its observer goes with this activity.
    private var storeLoginReplied = false

    fun initObserver()
    {
            viewModel.resultStoreLogin.observe(this, object : Observer<WebServiceResult> {
                override fun onChanged(result: WebServiceResult?) {
                    if (result != null) {
                        if (result is WebServiceResultFailure) {
                            Log.e("Failure",result.msg!!)
                            // The retry action repeats storeLogin with the same string resources.
                            // Its reply comes back through this same observer.
                            val snackBar = Snackbar.make(content, result.msg, Snackbar.LENGTH_INDEFINITE).setAction("Réessayer", object : View.OnClickListener{
                                override fun onClick(view: View) {
                                            val email=getString(R.string.loginstore_email)
                                            val psw=getString(R.string.loginstore_psw)
                                            viewModel.storeLogin(email, psw)
                                }
                            })
                            snackBar.show()
                            // Clearing the value means a result is handled only once, because the
                            // null check above skips it. The flag is set on failure too, so the
                            // splash can still move on.
                            viewModel.resultStoreLogin.value=null
                            storeLoginReplied = true
                        } else if (result is LoginSuccess) {
                            Log.e("Success",result.store.toString())

                            // Requires a token, a store and at least one subscription that has at
                            // least one tariff. Only the first subscription and its first tariff
                            // go into StorePreferences.
                            StorePreferences.token=result.store.token!!.access_token!!
                            StorePreferences.store_id=result.store.store!!.store_id.toString()
                            StorePreferences.store_name=result.store.store!!.store_name
                            StorePreferences.store_abonnement_id=result.store.subscriptions!!.get(0).abonnement_id.toString()
                            StorePreferences.store_tarif_id=result.store.subscriptions!!.get(0).tarifs.get(0).abonnement_tarifs_id.toString()

                            // The shared subscriptions list is emptied before refilling, so
                            // repeated logins do not add duplicates.
                            StoreViewModel.subscriptions.clear()
                            StoreViewModel.subscriptions.addAll( result.store.subscriptions!!)

                            viewModel.resultStoreLogin.value=null
                            storeLoginReplied = true

                        }
                    }
                }
            })




        viewModel.resultVersion.observe(this, object : Observer<WebServiceResult> {
            override fun onChanged(result: WebServiceResult?) {
                if (result != null) {
                    if (result is WebServiceResultFailure) {
                        Log.e("Failure getVersion", result.msg!!)
                        // A failed version request still asks MiseAJour.isUpdate, so the update
                        // screen can open without a fresh version reply.
                        if (MiseAJour.isUpdate(applicationContext)) {
                            setScreenAnalytics("Mise à jour")
                            MiseAJour.redirectObligatoirActivity(applicationContext)
                            finish()
                        } else {
                            hundlerToDemarrage()
                        }


                        viewModel.resultVersion.setValue(null)

                    } else if (result is versionSuccess) {
                        val version = result.version.version
                        val required = result.version.required
                        // Only the exact string "1" makes the update mandatory. Any other value,
                        // null included, gives false.
                        val isRequired = required == "1"
                        Log.e("mise a jour", "versio=$version required=$required")

                        // The reply is stored first so that the isUpdate call just below reads it.
                        MiseAJour.setMiseAJour(applicationContext, isRequired, version)
                        if (MiseAJour.isUpdate(applicationContext)) {
                            setScreenAnalytics("Mise à jour")
                            MiseAJour.redirectObligatoirActivity(applicationContext)
                            finish()
                        } else {
                            hundlerToDemarrage()
                        }
                        viewModel.resultVersion.setValue(null)
                    }
                }
            }
        })
    }

    // Waits SPLASH_TIME_OUT (1000 ms), and again while the store login has not replied, then resets
    // the base URL and country to 1 before opening DemarrageActivity.
    fun hundlerToDemarrage(){

        // An object expression, so `this` inside run is the runnable itself and can be posted
        // again.
        handler.postDelayed(object : Runnable {
            override fun run() {
                if (!storeLoginReplied) {
                    // Re-posted every 1000 ms with no limit until the login observer sets the
                    // flag.
                    handler.postDelayed(this, SPLASH_TIME_OUT)
                    return
                }

                Client.baseUrl = getString(R.string.server_tunisia)
                Log.e("BASE_URL", "BASE_URL=" + Client.BASE_URL)
                // Country 1 matches the server_tunisia URL set just above.
                StorePreferences.country_id=1

                startActivity(Intent(this@MainActivity, DemarrageActivity::class.java))
                // close this activity
                finish()
            }
        }, SPLASH_TIME_OUT)
    }

    override fun onDestroy() {
        // A recreated splash starts its own wait: this one's must not open the next screen too.
        handler.removeCallbacksAndMessages(null)
        // Pending runnables are removed before the activity is torn down.
        super.onDestroy()
    }
}
