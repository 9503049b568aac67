/*
 * Robolectric tests of what the launcher does after its version check. Each test sets the version
 * that the object returned by TestHost.start() holds, then builds MainActivity. It waits for the
 * next activity start and checks which screen was opened. updateScreen, shared by the two update
 * tests, drives the splash to MiseAJourActicity and builds that screen from the captured intent.
 * tearDown stops TestHost after every test.
 */
package com.lordeza.emm

import android.content.Intent
import android.view.View
import com.lordeza.emm.ui.activities.DemarrageActivity
import com.lordeza.emm.ui.activities.MainActivity
import com.lordeza.module_mise_a_jour.MiseAJourActicity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateScreenTest {
    /**
     * This is a getter, so every use shadows the application of the test that is running, not one
     * captured when the class was built.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    @After fun tearDown() = TestHost.stop()

    /** The splash with a newer server version: the update screen opens and the splash finishes. */
    private fun updateScreen(required: String): MiseAJourActicity {
        // required is stored unchanged on the server object; the callers pass "1" for mandatory
        // and "0" for optional.
        TestHost.start()!!.apply { version = "2.0"; this.required = required }
        val splash = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Peeking leaves the started intent queued, so nextStartedActivity on the next line can
        // take it off.
        TestHost.waitFor("update screen") { app.peekNextStartedActivity() != null }
        val intent = app.nextStartedActivity
        assertEquals(MiseAJourActicity::class.java.name, intent.component!!.className)
        assertTrue(splash.isFinishing)
        // The update screen is built from the exact intent the splash sent, so any extras it
        // carries arrive as they would in the app.
        return Robolectric.buildActivity(MiseAJourActicity::class.java, intent).setup().get()
    }

    @Test
    fun sameVersionWrittenWithMorePartsNeedsNoUpdate() {
        // The test expects "1.0.0" to compare equal to the installed version, so no update screen
        // opens.
        TestHost.start()!!.version = "1.0.0"
        Robolectric.buildActivity(MainActivity::class.java).setup()
        TestHost.waitFor("next screen") { app.peekNextStartedActivity() != null }
        assertEquals(DemarrageActivity::class.java.name, app.nextStartedActivity.component!!.className)
    }

    @Test
    fun mandatoryUpdateOffersOnlyTheStorePage() {
        val screen = updateScreen("1")
        // When the update is mandatory, the later button is hidden and only the update button
        // stays usable.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.btnPlusTard).visibility)
        screen.findViewById<View>(R.id.btnMettreAJour).performClick()
        val store = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.lordeza.emm", store.dataString)
    }

    @Test
    fun optionalUpdateLaterRestartsTheLauncherWithoutTheCheck() {
        val screen = updateScreen("0")
        // Tapping Later must restart MainActivity with ignorerMAJ set to true and finish the
        // update screen.
        screen.findViewById<View>(R.id.btnPlusTard).performClick()
        val restart = app.nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        assertTrue(restart.getBooleanExtra("ignorerMAJ", false) && screen.isFinishing)
        // The server still has the newer version: the skipped check leads to onboarding.
        Robolectric.buildActivity(MainActivity::class.java, restart).setup()
        TestHost.waitFor("onboarding") { app.peekNextStartedActivity() != null }
        assertEquals(DemarrageActivity::class.java.name, app.nextStartedActivity.component!!.className)
    }
}
