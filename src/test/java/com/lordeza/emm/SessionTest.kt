/*
 * Checks that a screen started with an unknown user token signs the user out. TestHost.signIn
 * stores a real user, the token is then overwritten, and the home screen is expected to finish and
 * clear the stored client.
 */
package com.lordeza.emm

import com.lordeza.emm.models.UserPreferences
import com.lordeza.emm.ui.activities.AccueilActivity
import com.lordeza.emm.ui.activities.MyActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    @After fun tearDown() = TestHost.stop()

    @Test
    fun unknownTokenLogsOutAndClosesTheScreen() {
        TestHost.start()
        TestHost.signIn("22123456")
        UserPreferences.token = "expired"
        val home = Robolectric.buildActivity(AccueilActivity::class.java).setup().get()
        TestHost.waitFor("logout") { home.isFinishing }
        // -1 and an empty token are what the logout leaves behind.
        assertEquals(-1, UserPreferences.client_id)
        assertEquals("", UserPreferences.token)
        // The event is spent, so a screen started later is not closed by it.
        assertNull(MyActivity.unauthorizedObserver.value)
    }
}
