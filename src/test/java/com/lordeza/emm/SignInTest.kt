/*
 * Holds Auth, the steps that the sign-in, sign-up and reactivation tests share to drive
 * navigation-graph screens through their views, and SignInTest, which signs a known phone in
 * against the stub. Each Auth step that clicks idles the main looper afterwards, and every wait
 * goes through TestHost.waitFor. Network replies posted to the main thread therefore run before
 * the next check. Screens are identified by the NavController's current destination id, not by
 * fragment class.
 */
package com.lordeza.emm

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.lordeza.emm.models.StorePreferences
import com.lordeza.emm.models.UserPreferences
import com.lordeza.emm.ui.activities.AccueilActivity
import com.lordeza.emm.ui.activities.AuthetificationActivity
import com.mukesh.OtpView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Steps of the sign-in / sign-up screens, as a user takes them (shared by the auth tests). */
object Auth {
    /**
     * setup takes the activity through create, start and resume so its views exist. A null intent
     * lets Robolectric build a default one.
     */
    fun <T : Activity> open(screen: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(screen, intent).setup().get()

    fun open() = open(AuthetificationActivity::class.java)

    /**
     * Gives null before the graph has a destination, which waitScreen treats as not there yet.
     */
    fun screen(a: FragmentActivity) =
        (a.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController.currentDestination?.id

    /**
     * The id's entry name goes into the timeout message, for example "timed out waiting for screen
     * infos2Fragment".
     */
    fun waitScreen(a: FragmentActivity, id: Int) = TestHost.waitFor("screen ${a.resources.getResourceEntryName(id)}") { screen(a) == id }

    fun next(a: FragmentActivity) { a.findViewById<View>(R.id.btnSuivant).performClick(); TestHost.idle() }

    fun phone(a: FragmentActivity, phone: String) { a.findViewById<EditText>(R.id.editTel).setText(phone); next(a) }

    /** Taps the list row showing that name, then "next". */
    fun pick(a: FragmentActivity, name: String) {
        // The rows load over the network, so the name is awaited first. The click then goes to the
        // TextView's parent, so the row must wrap the name in its own view.
        TestHost.waitFor(name) { TestHost.findText(a, name) != null }
        (TestHost.findText(a, name)!!.parent as View).performClick()
        next(a)
    }

    /**
     * No next tap follows, so the screens must act on a complete code as soon as it is entered.
     */
    fun code(a: FragmentActivity, code: String) { a.findViewById<OtpView>(R.id.otpView).setText(code); TestHost.idle() }

    fun profile(a: FragmentActivity, prenom: String, nom: String, age: Int) {
        a.findViewById<EditText>(R.id.editPrenom).setText(prenom)
        a.findViewById<EditText>(R.id.editNom).setText(nom)
        // This is a Spinner position, not an age in years. Position 0 is refused in SignUpTest.
        a.findViewById<Spinner>(R.id.spAge).setSelection(age)
        next(a)
    }

    fun waitText(a: FragmentActivity, text: String) = TestHost.waitFor(text) { TestHost.findText(a, text) != null }

    fun waitHome(a: FragmentActivity) {
        // peek leaves the intent queued so the next line can take it.
        TestHost.waitFor("home") { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(AccueilActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)
    }

    /**
     * Adds one modulo 10000 and pads to four digits, so "1234" gives "1235" and "9999" gives
     * "0000". For any four-digit code the result differs from it.
     */
    fun wrong(code: String) = String.format("%04d", (code.toInt() + 1) % 10000)
}

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @After fun tearDown() = TestHost.stop()

    @Test
    fun knownPhoneSignsInWithTheIssuedCode() {
        val stub = TestHost.start()!!
        TestHost.storeLogin()
        val a = Auth.open()
        val tel = a.findViewById<EditText>(R.id.editTel)
        // An empty phone is refused as required, and a seven-digit one as malformed, before any
        // request.
        Auth.phone(a, "")
        assertEquals(a.getString(R.string.champs_obligatoire), tel.error)
        Auth.phone(a, "2212345")
        assertEquals(a.getString(R.string.msgErreurTel), tel.error)
        tel.setText("22123456")
        // Done pressed again while the request runs sends nothing more.
        repeat(2) { tel.onEditorAction(EditorInfo.IME_ACTION_DONE) }
        Auth.waitScreen(a, R.id.auth2SMSLoginFragment)
        // One auth-user post despite Done being pressed twice.
        assertEquals(1, stub.received("POST V3.0/auth-user").size)

        Auth.code(a, Auth.wrong(stub.lastCode("22123456")!!))
        Auth.waitText(a, "Code incorrect")

        // "Renvoyer le code" asks again (a fresh store token comes back), then counts down before it can again.
        val resend = a.findViewById<TextView>(R.id.renvoyer_btn)
        // Two rounds show that the countdown starts over after each resend.
        for (round in 1..2) {
            val token = StorePreferences.token
            resend.performClick()
            TestHost.waitFor("new code") { StorePreferences.token != token }
            assertTrue(resend.text.startsWith("Renvoyer("))
            // 30 s of looper time runs the countdown out, and the button's label returns.
            TestHost.idle(30_000)
            assertEquals("Renvoyer le code", resend.text)
        }

        // Read after both resends, so this is the latest code the stub issued.
        Auth.code(a, stub.lastCode("22123456")!!)
        Auth.waitHome(a)
        // Client id 1 and "Ali" are the stub's existing user for this phone.
        assertEquals(1, UserPreferences.client_id)
        assertEquals("Ali", UserPreferences.client_prenom)
    }

    @Test
    fun unfinishedProfileIsAskedForAfterTheCode() {
        val stub = TestHost.start()!!
        TestHost.storeLogin()
        // A sign-up left before the profile form: the backend knows the phone but no name.
        TestHost.call("POST", "V3.0/handle-register", StorePreferences.token, "phone=23456789&abonnement_id=1")
        val a = Auth.open()
        Auth.phone(a, "23456789")
        Auth.waitScreen(a, R.id.auth2SMSLoginFragment)
        Auth.code(a, stub.lastCode("23456789")!!)
        Auth.waitScreen(a, R.id.infos2Fragment)
        // The stored telephone only becomes this phone once the profile is sent.
        assertNotEquals("23456789", UserPreferences.client_telephone)
        Auth.profile(a, "Nour", "Gharbi", 2)
        Auth.waitHome(a)
        assertEquals("23456789", UserPreferences.client_telephone)
        assertEquals("Nour", UserPreferences.client_prenom)
    }
}
