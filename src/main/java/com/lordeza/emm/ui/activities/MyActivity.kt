/*
 * Base activity for the app's screens. On creation it loads the preference stores, subscribes to a
 * process-wide LiveData so that any posted unauthorized web-service result logs the user out, and
 * starts fetching the Firebase messaging token once per process. It also offers helpers for screen
 * analytics, for registering and unregistering an SMS Retriever receiver for one-time codes, for
 * hiding the keyboard, and for saving or clearing the signed-in user in UserPreferences. Login
 * state is read from UserPreferences.client_id, which deconnect sets to -1.
 */
package com.lordeza.emm.ui.activities

import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.lordeza.emm.models.StorePreferences
import com.lordeza.emm.models.User
import com.lordeza.emm.models.UserPreferences
import com.lordeza.emm.models.WebServiceAnuthorized
import com.lordeza.emm.models.WebServiceResult
import com.lordeza.emm.receiver.MySMSBroadcastReceiver

open class MyActivity : AppCompatActivity(), View.OnClickListener {
    var mLocationPermissionGranted = false
    /**
     * Guards startSMSBroadcast and stopSMSBroadcast so the receiver is registered at most once and
     * unregistered only after a registration, because unregistering a receiver that is not
     * registered throws.
     */
    var smsBroadcastRegistred = false


    val PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 123

    val PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION_1 = 124

    /**
     * One receiver per activity instance, and the same reference is passed to both
     * registerReceiver and unregisterReceiver.
     */
    val smsBroadcast= MySMSBroadcastReceiver()

    /**
     * Shared by every activity in the process, so posting a WebServiceAnuthorized value here makes
     * each started MyActivity log out and finish.
     */
    companion object {
        // Observer for any webservice unauthorized
        val unauthorizedObserver = MediatorLiveData<WebServiceResult>()

        // Returns true only when Play Services reports SUCCESS; any other status, or an exception
        // thrown by the check, yields false.
        fun checkPlayServices(context: Context): Boolean {
            try {
                return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }

        // Yields "2" when checkPlayServices is true and "3" otherwise, so a failing availability
        // check also gives "3".
        fun phoneOS(context: Context): String {
            return if (checkPlayServices(context)) "2" else "3"
        }

        // Copies token, client_id and client_telephone as given and replaces every other null
        // field with a default, "" for text and 0 for numbers; for example, a user with a null
        // client_store is stored with client_store 0.
        fun saveUserToPreferences(token: String, user: User) {
            UserPreferences.token = token
            UserPreferences.client_id = user.client_id
            UserPreferences.client_telephone = user.client_telephone
            if (user.client_prenom != null)
                UserPreferences.client_prenom = user.client_prenom
            else
                UserPreferences.client_prenom = ""

            if (user.client_nom != null)
                UserPreferences.client_nom = user.client_nom
            else
                UserPreferences.client_nom = ""
            if (user.client_store != null)
                UserPreferences.client_store = user.client_store
            else
                UserPreferences.client_store = 0
            if (user.client_gender != null)
                UserPreferences.client_gender = user.client_gender
            else
                UserPreferences.client_gender = ""
            if (user.client_age != null)
                UserPreferences.client_age = user.client_age
            else
                UserPreferences.client_age = 0
            if (user.client_subscribed != null)
                UserPreferences.client_subscribed = user.client_subscribed
            else
                UserPreferences.client_subscribed = 0
            if (user.client_operator != null)
                UserPreferences.client_operator = user.client_operator
            else
                UserPreferences.client_operator = ""
            if (user.client_active != null)
                UserPreferences.client_active = user.client_active
            else
                UserPreferences.client_active = 0
            if (user.country_id != null)
                UserPreferences.country_id = user.country_id
            else
                UserPreferences.country_id = 0

        }

        // Process-wide cache of the messaging token, which stays empty until a getToken callback
        // succeeds, so code reading it soon after startup may still see an empty string.
        var fireBaseToken = ""

    }

    lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Preferences are initialised first because helpers such as isConnected and deconnect read and
     * write them. The token fetch runs only while the cache is empty, so each new activity retries
     * it until one fetch succeeds.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StorePreferences.init(applicationContext)
        UserPreferences.init(applicationContext)
        firebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext)
        initObserver()
        if (fireBaseToken.isEmpty()) {
            getToken()
        }
    }


    /**
     * Logs a screen_view event using the given name as both screen name and class;
     * firebaseAnalytics is only assigned in onCreate, so calling this earlier throws.
     */
    fun setScreenAnalytics(screenName: String) {
        val bundle = Bundle()
        bundle.putString("screen_name", screenName)
        bundle.putString("screen_class", screenName)
        firebaseAnalytics.logEvent("screen_view", bundle)
    }

    /**
     * Starts the SMS Retriever, hands the listener to the receiver and registers it for
     * SMS_RETRIEVED_ACTION; a second call while registered is ignored, so the first listener stays
     * in place.
     */
    fun startSMSBroadcast(receiver: MySMSBroadcastReceiver.OTPReceiveListener) {
        if (!smsBroadcastRegistred) {
            Log.e("SMSBroadcast", "startSMSBroadcast")
            startSMSListener()
            smsBroadcast.initOTPListener(receiver)
            val filter = IntentFilter()
            filter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION)
            smsBroadcastRegistred=true
            registerReceiver(smsBroadcast,filter)
        }
    }

    /**
     * Does nothing unless startSMSBroadcast registered the receiver, so it can be called on every
     * pause.
     */
    fun stopSMSBroadcast() {
        if (smsBroadcastRegistred) {
            Log.e("SMSBroadcast", "stopSMSBroadcast")
            smsBroadcastRegistred=false
            unregisterReceiver(smsBroadcast)
        }
    }

    /**
     * The retriever task's outcome is only logged, and the receiver is registered whether or not
     * listening started.
     */
    private fun startSMSListener() {
        val mClient = SmsRetriever.getClient(applicationContext)
        val mTask = mClient.startSmsRetriever()
        mTask.addOnSuccessListener {
            Log.e("ConnexionActivity", "LISTENING_SUCCESS");
        }
        mTask.addOnFailureListener {
            Log.e("ConnexionActivity", "LISTENING_FAILURE");
        }
    }

    /**
     * Observation is tied to this activity's lifecycle, so only started activities react.
     * Resetting the value to null stops LiveData from redelivering the unauthorized result to
     * activities that begin observing later; the null itself reaches observers but fails the type
     * check.
     */
    private fun initObserver() {
        unauthorizedObserver.observe(this, Observer<WebServiceResult> {
            if (it is WebServiceAnuthorized) {
                deconnect()
                unauthorizedObserver.value = null
            }

        })
    }

    /**
     * Runs asynchronously: the token reaches fireBaseToken only on success, and on failure the
     * error is logged and the cache stays empty.
     */
    fun getToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w("TAG", "Fetching FCM registration token failed", task.exception)
                return@OnCompleteListener
            }

            // Get new FCM registration token
            val token = task.result

            val msg = "FCM token received"
            Log.e("TAG", msg)
            fireBaseToken = token!!
        })
    }


    /**
     * Empty so subclasses can call super.onClick before handling their own views.
     */
    override fun onClick(view: View) {

    }

    /**
     * When no view has focus, currentFocus is null, the resulting exception is caught and the
     * keyboard is left as it is.
     */
    fun hideKeyboard() {
        try {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * -1 is the value deconnect writes, so any other client_id counts as signed in.
     */
    fun isConnected(): Boolean {
        return UserPreferences.client_id != -1
    }

    /**
     * Resets the session fields of UserPreferences while leaving others such as country_id,
     * client_gender and client_age as they are, then finishes only this activity; every started
     * activity observing unauthorizedObserver runs this as well.
     */
    fun deconnect() {
        Log.e("brrrr", "deconnect")
        UserPreferences.token = ""
        UserPreferences.client_id = -1
        UserPreferences.client_active = 0
        UserPreferences.client_nom = ""
        UserPreferences.client_prenom = ""
        UserPreferences.client_operator = ""
        UserPreferences.client_telephone = ""
        UserPreferences.client_store = 0
        UserPreferences.client_operator = ""
        UserPreferences.distance = 0
        UserPreferences.abonnement_id = 0
        UserPreferences.tarif_id = 0
        UserPreferences.abonnement_methode = ""
        finish()
    }


}
