package com.lordeza.emm

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.google.firebase.FirebaseApp
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lordeza.emm.data.client.Client
import com.lordeza.emm.models.StorePreferences
import com.lordeza.emm.models.User
import com.lordeza.emm.models.UserPreferences
import com.lordeza.emm.stub.Billing
import com.lordeza.emm.stub.Seed
import com.lordeza.emm.ui.activities.MyActivity
import com.lordeza.emm.ui.fragments.authentification2.Auth2WebviewFragment
import java.net.HttpURLConnection
import java.net.URL
import com.lordeza.emm.stub.StubServer
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The host's part that a device does at app start and Robolectric does not (the manifest's content
 * providers), the stub backend on the port the app's server URLs name, and waiting helpers.
 */
object TestHost {
    var stub: StubServer? = null

    fun start(withStub: Boolean = true): StubServer? {
        stop()
        // A device's VM: Retrofit then hands its callbacks to the main thread, as the app expects.
        System.setProperty("java.vm.name", "Dalvik")
        // A new test is a new app process: no screen of an earlier test still observes the app's shared LiveData.
        forgetEarlierObservers(MyActivity.unauthorizedObserver)
        forgetEarlierObservers(Auth2WebviewFragment.paimentReceived)
        MyActivity.unauthorizedObserver.value = null
        Auth2WebviewFragment.paimentReceived.value = null
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())
        if (withStub) stub = StubServer().also { it.start() }
        return stub
    }

    fun stop() {
        stub?.stop()
        stub = null
    }

    /** What the splash does before any other screen: the server of the chosen country. */
    fun splashBaseUrl() {
        Client.baseUrl = RuntimeEnvironment.getApplication().getString(R.string.server_tunisia)
    }

    /** What a finished splash leaves for the sign-in screens: the server, the country (Tunisia) and a store token. */
    fun storeLogin(country: Int = 1) {
        val context = RuntimeEnvironment.getApplication()
        StorePreferences.init(context)
        UserPreferences.init(context)
        splashBaseUrl()
        StorePreferences.country_id = country
        val login = call("POST", "V2.0/store/login", query = "store_auth_email=${context.getString(R.string.loginstore_email)}&store_auth_password=${context.getString(R.string.loginstore_psw)}")
        StorePreferences.token = login["data"].asJsonObject["token"].asJsonObject["access_token"].asString
    }

    /** A signed-in user's home screen, started with the permissions that user granted. */
    fun home(phone: String, vararg permissions: String): com.lordeza.emm.ui.activities.AccueilActivity {
        start()
        signIn(phone)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
        return Robolectric.buildActivity(com.lordeza.emm.ui.activities.AccueilActivity::class.java).setup().get()
    }

    /** Runs the main looper, moving its clock on, until the condition holds (network replies arrive on it). */
    fun waitFor(what: String = "condition", seconds: Int = 15, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Runs [step] (which may run the app) while the stub answers nothing: the requests sent meanwhile
     * wait for it, or fail on the app's 10 s read timeout.
     */
    fun <T> stubHeld(step: () -> T): T = synchronized(stub!!) { step() } // the stub routes under its own lock

    /** Waits, without running the app, until the stub has answered that call ("METHOD path"). */
    fun answered(call: String) {
        while (stub!!.received(call).isEmpty()) Thread.sleep(10)
    }

    /** Screens that earlier tests in this JVM left started still observe the app's static LiveData. */
    private fun forgetEarlierObservers(data: androidx.lifecycle.LiveData<*>) {
        val observers = androidx.lifecycle.LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        (observers.get(data) as Iterable<Map.Entry<androidx.lifecycle.Observer<Any?>, Any>>)
            .map { it.key }.forEach { (data as androidx.lifecycle.LiveData<Any?>).removeObserver(it) }
    }

    fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    fun findText(activity: Activity, text: String): TextView? =
        views(activity.window.decorView).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == text }

    fun texts(activity: Activity): List<String> =
        views(activity.window.decorView).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

    /** A billing that pays: only tests may set it on the stub. */
    val paidBilling = object : Billing {
        override fun charge(phone: String, tarif: Seed.Tarif, means: String): String? = null
    }

    /** One call to the stub, as the app makes it: parameters in the query, the envelope back. */
    fun call(method: String, path: String, token: String? = null, query: String = ""): JsonObject {
        val connection = URL(stub!!.baseUrl + path + "?" + query).openConnection() as HttpURLConnection
        connection.requestMethod = method
        if (token != null) connection.setRequestProperty("Authorization", "Bearer $token")
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        return Gson().fromJson(stream.reader(), JsonObject::class.java)
    }

    /**
     * What a finished sign-in leaves behind (store token, user token and user in the preferences),
     * done against the stub with the code it issued; returns the user token.
     */
    fun signIn(phone: String): String {
        val context = RuntimeEnvironment.getApplication()
        StorePreferences.init(context)
        UserPreferences.init(context)
        splashBaseUrl()
        val login = call("POST", "V2.0/store/login", query = "store_auth_email=${context.getString(R.string.loginstore_email)}&store_auth_password=${context.getString(R.string.loginstore_psw)}")
        StorePreferences.token = login["data"].asJsonObject["token"].asJsonObject["access_token"].asString
        call("POST", "V3.0/auth-user", StorePreferences.token, "phone=$phone")
        val verified = call("POST", "V3.0/verify-login", StorePreferences.token, "phone=$phone&code=${stub!!.lastCode(phone)}&client_phone_id=&client_phone_os=3")
        val data = verified["data"].asJsonObject
        val token = data["token"].asJsonObject["access_token"].asString
        MyActivity.saveUserToPreferences(token, Gson().fromJson(data["client"], User::class.java))
        return token
    }
}
