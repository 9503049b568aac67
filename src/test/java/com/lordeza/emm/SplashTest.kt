/*
 * Runs the splash activity against the stub. A successful store login saves the store token and
 * name and opens onboarding. A held stub shows that, when the check is skipped, the splash waits
 * for a late login. No stub at all brings up a retry button that logs in once a stub is there.
 */
package com.lordeza.emm

import android.content.Intent
import com.lordeza.emm.data.client.StoreClient
import com.lordeza.emm.models.StorePreferences
import com.lordeza.emm.ui.activities.DemarrageActivity
import com.lordeza.emm.ui.activities.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @After fun tearDown() = TestHost.stop()

    @Test
    fun splashLogsTheStoreInAndOpensOnboarding() {
        TestHost.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestHost.waitFor("onboarding") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(DemarrageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(StorePreferences.token.isNotEmpty())
        // Comparing pairs checks the name and the subscription id in one assertion.
        assertEquals("Boutique démo" to "1", StorePreferences.store_name to StorePreferences.store_abonnement_id)
        assertTrue(activity.isFinishing)
        // The store password goes in the request's body, not in its address.
        assertNull(StoreClient.create().storeLogin("e", "p").request().url().queryParameter("store_auth_password"))
    }

    @Test
    fun skippedCheckWaitsForALateStoreLogin() {
        TestHost.start()
        // The ignorerMAJ extra is set to true on the starting intent.
        val splash = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("ignorerMAJ", true))
        TestHost.stubHeld {
            splash.setup()
            // Three seconds of looper time pass while the stub is held, and nothing has been
            // started yet.
            TestHost.idle(3000)
            assertNull(shadowOf(splash.get()).peekNextStartedActivity())
        }
        TestHost.waitFor("onboarding") { shadowOf(splash.get()).peekNextStartedActivity() != null }
        assertTrue(StorePreferences.token.isNotEmpty())
    }

    @Test
    fun refusedStoreLoginOffersRetry() {
        // With no stub on the port, the store login fails and the retry text appears.
        TestHost.start(withStub = false)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestHost.waitFor("Réessayer") { TestHost.findText(activity, "Réessayer") != null }
        // A stub now answers. The token is cleared so that the wait passes only on a new login.
        TestHost.start()
        StorePreferences.token = ""
        TestHost.findText(activity, "Réessayer")!!.performClick()
        TestHost.waitFor("store token") { StorePreferences.token.isNotEmpty() }
    }
}
