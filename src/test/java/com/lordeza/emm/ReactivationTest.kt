/*
 * Drives the reactivation screens end to end against the stub backend that TestHost starts,
 * checking afterwards that the backend counts the user as subscribed. TestHost.signIn signs the
 * user in directly, so only the reactivation screens are driven through the UI. The flows go from
 * the home dialog through offer, payment mode and SMS code to a payment page, or through a
 * recharge card. tearDown stops the stub after each test. The last test holds the stub's lock to
 * choose which requests get answered.
 */
package com.lordeza.emm

import android.view.View
import android.webkit.WebView
import android.widget.EditText
import com.google.android.material.tabs.TabLayout
import com.lordeza.emm.ui.activities.AccueilActivity
import com.lordeza.emm.ui.activities.ReactivationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ReactivationTest {
    @After fun tearDown() = TestHost.stop()

    @Test
    fun homeDialogLeadsToReactivationPaidOnThePaymentPage() {
        val stub = TestHost.start()!!
        TestHost.storeLogin()
        val token = TestHost.signIn("22654321")
        val home = Auth.open(AccueilActivity::class.java)
        // Tab 2 is the scan tab. For this user, whom ScanTest shows to be unsubscribed, it raises
        // the activation dialog instead of scanning.
        home.findViewById<TabLayout>(R.id.bottomTabLayout).getTabAt(2)!!.view.performClick()
        TestHost.idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOui).performClick()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(ReactivationActivity::class.java.name, intent.component!!.className)

        val a = Auth.open(ReactivationActivity::class.java, intent)
        Auth.pick(a, "Gold")
        Auth.waitScreen(a, R.id.reactivationModePaimentFragment)
        Auth.pick(a, "Carte bancaire")
        Auth.waitScreen(a, R.id.reactivationSMSFragment)
        // The stub's billing as it starts refuses the charge, so the first code ends on the
        // insufficient-balance message and the screen stays put for a retry.
        Auth.code(a, stub.lastCode("22654321")!!)
        Auth.waitText(a, "Paiement refusé : solde insuffisant")

        // Setting paidBilling on the running stub makes the next charge pass. The code is read
        // from the stub again, not reused.
        stub.billing = TestHost.paidBilling
        Auth.code(a, stub.lastCode("22654321")!!)
        Auth.waitScreen(a, R.id.reactivationWebviewFragment)
        // payOnPage reads the loaded page and then delivers the Firebase payment message, which is
        // what lets the activity finish.
        assertTrue(payOnPage(shadowOf(a.findViewById<WebView>(R.id.webView)).lastLoadedUrl).contains("Paiement effectué"))
        TestHost.waitFor("finish") { a.isFinishing }
        assertEquals(1, subscribed(token))
    }

    @Test
    fun rechargeCardReactivatesAndFinishes() {
        val stub = TestHost.start()!!
        TestHost.storeLogin()
        val token = TestHost.signIn("22654321")
        stub.billing = TestHost.paidBilling
        val a = Auth.open(ReactivationActivity::class.java)
        Auth.pick(a, "Premium")
        Auth.pick(a, "Carte de recharge")
        Auth.waitScreen(a, R.id.reactivationSMSFragment)
        Auth.code(a, stub.lastCode("22654321")!!)
        Auth.waitScreen(a, R.id.reactivationCarteCadeauFragment)
        a.findViewById<EditText>(R.id.editCarte).setText("123456789012")
        Auth.next(a)
        TestHost.waitFor("finish") { a.isFinishing }
        assertEquals(1, subscribed(token))
    }

    @Test
    fun singlePaymentModeIsOfferedWhenItsRequestFails() {
        TestHost.start()
        TestHost.storeLogin(country = 2)
        TestHost.signIn("22654321")
        // While the stub is held, its request for subscriptions waits. answered then blocks this
        // thread, without running the app, until the stub has replied to it.
        val a = TestHost.stubHeld { Auth.open(ReactivationActivity::class.java) }
        TestHost.answered("GET V2.0/subscriptions")
        // The second hold covers the move to the payment-mode screen, whose request for that
        // subscription's payments is let through next.
        TestHost.stubHeld { Auth.waitScreen(a, R.id.reactivationModePaimentFragment); TestHost.idle() }
        TestHost.answered("GET V2.0/subscription-payments/3")
        // The network then drops: the payment request that follows fails, and the payment mode is offered.
        TestHost.stubHeld { TestHost.waitFor("payment mode offered", 20) { TestHost.findText(a, "Facturation opérateur") != null } }
    }
}
