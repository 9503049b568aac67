/*
 * Checks the country picker, PaysActivity, under Robolectric. Each of its three buttons must store
 * a country id in StorePreferences, point Client.baseUrl at that country's server string and start
 * DemarrageActivity. A user who is already signed in is sent to AccueilActivity instead.
 */
package com.lordeza.emm

import android.view.View
import com.lordeza.emm.data.client.Client
import com.lordeza.emm.models.StorePreferences
import com.lordeza.emm.ui.activities.AccueilActivity
import com.lordeza.emm.ui.activities.DemarrageActivity
import com.lordeza.emm.ui.activities.PaysActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CountryTest {
    @After fun tearDown() = TestHost.stop()

    @Test
    fun eachCountrySetsItsServerAndOpensOnboarding() {
        TestHost.start()
        val activity = Robolectric.buildActivity(PaysActivity::class.java).setup().get()
        // Each triple pairs a button id with its expected country id (1 to 3) and the string
        // resource of its server; for example, clicking btnCongo must leave country_id at 2 and
        // baseUrl equal to the text of server_congo.
        for ((button, country, server) in listOf(Triple(R.id.btnTunisie, 1, R.string.server_tunisia),
                Triple(R.id.btnCongo, 2, R.string.server_congo), Triple(R.id.btnCoteDivoir, 3, R.string.server_cote_d_ivoir))) {
            // Blanking baseUrl before each click makes the equality below prove that this click
            // set it, not an earlier pass of the loop.
            Client.baseUrl = ""
            activity.findViewById<View>(button).performClick()
            assertEquals(country, StorePreferences.country_id)
            assertEquals(activity.getString(server), Client.baseUrl)
            // nextStartedActivity removes the intent it returns from Robolectric's queue, so each
            // pass checks only the start caused by its own click.
            assertEquals(DemarrageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun signedInUserGoesStraightHome() {
        TestHost.start()
        TestHost.signIn("22123456")
        // No click happens here: the redirect comes from the activity's setup alone, once signIn
        // has run.
        val activity = Robolectric.buildActivity(PaysActivity::class.java).setup().get()
        assertEquals(AccueilActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
