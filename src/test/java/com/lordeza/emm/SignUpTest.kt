/*
 * Signs new phones up through the real screens and covers the paths the app picks from the phone
 * and country: recharge card, Gold SMS, a payment web page, and a country with a single
 * subscription and payment mode. payOnPage and subscribed are shared with ReactivationTest. The
 * first plays the browser and Firebase for a payment page, and the second reads the subscription
 * flag from the stub. The last test lets chosen requests through with stubHeld and answered, and
 * then has the next one fail.
 */
package com.lordeza.emm

import android.webkit.WebView
import android.widget.EditText
import com.google.firebase.messaging.RemoteMessage
import com.lordeza.emm.models.UserPreferences
import com.lordeza.emm.receiver.MyFirebaseMessagingService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** The host's part of a payment page: the browser shows the page, then Firebase brings the backend's "payment received". */
fun payOnPage(url: String): String {
    // The page is fetched over HTTP first, so the stub has served it before the message arrives.
    val page = URL(url).readText()
    // The service is built through Robolectric, and onMessageReceived is called with data type
    // "2", standing in for Firebase's delivery.
    Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        .onMessageReceived(RemoteMessage.Builder("x").setData(mapOf("data" to """{"type":"2"}""", "title" to "Paiement", "body" to "Paiement reçu")).build())
    return page
}

/** client_subscribed of that user token, as the backend has it. */
fun subscribed(token: String) = TestHost.call("GET", "V2.0/client", token)["data"].asJsonObject["client"].asJsonObject["client_subscribed"].asInt

@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    @After fun tearDown() = TestHost.stop()

    @Test
    fun newPhoneFillsProfilePaysByRechargeCardAndLandsHome() {
        val stub = TestHost.start()!!
        TestHost.storeLogin()
        val a = Auth.open()
        Auth.phone(a, "23111222")
        // An unknown phone leads to the subscriptions list, not to an SMS code.
        Auth.waitScreen(a, R.id.auth2SubscriptionsFragment)
        Auth.waitText(a, "Premium")
        // Next with nothing picked shows msg_type_abonnement and does not advance.
        Auth.next(a)
        Auth.waitText(a, a.getString(R.string.msg_type_abonnement))
        Auth.pick(a, "Premium")
        Auth.waitScreen(a, R.id.infos2Fragment)

        // A blank first name is refused as required.
        Auth.profile(a, "", "Ben Ali", 2)
        assertEquals(a.getString(R.string.champs_obligatoire), a.findViewById<EditText>(R.id.editPrenom).error)
        // The two-letter last name "Bo" is refused as invalid.
        Auth.profile(a, "Amine", "Bo", 2)
        assertEquals(a.getString(R.string.nom_invalide), a.findViewById<EditText>(R.id.editNom).error)
        // Spinner position 0 is refused with msgSaisirAge.
        Auth.profile(a, "Amine", "Ben Ali", 0)
        Auth.waitText(a, a.getString(R.string.msgSaisirAge))
        Auth.profile(a, "Amine", "Ben Ali", 2)
        Auth.waitScreen(a, R.id.auth2ModePaimentFragment)

        Auth.pick(a, "Carte de recharge")
        Auth.waitScreen(a, R.id.auth2SMSNoGoldFragment)
        Auth.code(a, stub.lastCode("23111222")!!)
        Auth.waitScreen(a, R.id.auth2CarteCadeauFragment)
        val card = a.findViewById<EditText>(R.id.editCarte)
        // Next with the card field empty flags it and sends nothing.
        Auth.next(a)
        assertEquals(a.getString(R.string.msg_saisir_carte_cadeau), card.error)
        card.setText("123456789012")
        Auth.next(a)
        Auth.waitText(a, "Paiement refusé : solde insuffisant")

        // After the refusal, setting paidBilling and tapping next again with the same card
        // succeeds.
        stub.billing = TestHost.paidBilling
        Auth.next(a)
        Auth.waitHome(a)
        assertEquals("23111222", UserPreferences.client_telephone)
        assertEquals(1, subscribed(UserPreferences.token))
    }

    @Test
    fun operatorPhoneConfirmsByGoldSmsThenGivesItsProfile() {
        val stub = TestHost.start()!!
        TestHost.storeLogin()
        stub.billing = TestHost.paidBilling
        val a = Auth.open()
        // This phone is sent to the Gold SMS screen after the offer is picked, and 91234567 below
        // to a payment page.
        Auth.phone(a, "51234567")
        Auth.pick(a, "Gold")
        Auth.waitScreen(a, R.id.auth2SMSGoldFragment)
        Auth.code(a, stub.lastCode("51234567")!!)
        Auth.waitScreen(a, R.id.infos2Fragment)
        Auth.profile(a, "Amine", "Ben Ali", 2)
        Auth.waitHome(a)
        assertEquals(1, UserPreferences.client_subscribed)
    }

    @Test
    fun ooredooPhonePaysOnThePageThenGivesItsProfile() {
        val stub = TestHost.start()!!
        TestHost.storeLogin()
        stub.billing = TestHost.paidBilling
        val a = Auth.open()
        Auth.phone(a, "91234567")
        Auth.pick(a, "Gold")
        Auth.waitScreen(a, R.id.auth2WebviewFragment)
        val url = shadowOf(a.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        // The page must come from the stub, since payOnPage reads it over HTTP.
        assertTrue(url, url.startsWith(stub.baseUrl))
        assertTrue(payOnPage(url).contains("Paiement effectué"))
        Auth.waitScreen(a, R.id.infos2Fragment)
        Auth.profile(a, "Amine", "Ben Ali", 2)
        Auth.waitHome(a)
        assertEquals(1, UserPreferences.client_subscribed)
    }

    @Test
    fun singleSubscriptionAndPaymentModeAreChosenByThemselves() {
        val stub = TestHost.start()!!
        // With country 2 and this nine-digit phone, the only subscription and payment mode are
        // taken without a list, straight to the profile.
        TestHost.storeLogin(country = 2)
        stub.billing = TestHost.paidBilling
        val a = Auth.open()
        Auth.phone(a, "812345678")
        Auth.waitScreen(a, R.id.infos2Fragment)
        Auth.profile(a, "Amine", "Ben Ali", 2)
        Auth.waitScreen(a, R.id.auth2SMSNoGoldFragment)
        Auth.code(a, stub.lastCode("812345678")!!)
        Auth.waitHome(a)
        assertEquals(1, subscribed(UserPreferences.token))
    }

    @Test
    fun singleSubscriptionIsOfferedWhenItsRegistrationFails() {
        TestHost.start()
        TestHost.storeLogin(country = 2)
        val a = Auth.open()
        // The auth-user post waits on the held stub, and answered then waits for its reply.
        TestHost.stubHeld { Auth.phone(a, "812345678") }
        // The next hold covers the move to subscriptions; once its list is answered, the
        // registration that follows is the request left to fail.
        TestHost.answered("POST V3.0/auth-user")
        TestHost.stubHeld { Auth.waitScreen(a, R.id.auth2SubscriptionsFragment); TestHost.idle() }
        TestHost.answered("GET V2.0/subscriptions")
        // The network then drops: the registration that follows fails, and the subscription is offered.
        TestHost.stubHeld { TestHost.waitFor("subscription offered", 20) { TestHost.findText(a, "Gold") != null } }
    }
}
