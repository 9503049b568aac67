/*
 * Checks the onboarding screen, DemarrageActivity. For a new user it waits until
 * StorePreferences.token is filled, then checks two pages with an indicator, a move to page two on
 * "Suivant", and that both "Connexion" and "Inscription" start AuthetificationActivity. A
 * signed-in user is sent straight to AccueilActivity.
 */
package com.lordeza.emm

import androidx.viewpager.widget.ViewPager
import com.lordeza.emm.models.StorePreferences
import com.lordeza.emm.ui.activities.AccueilActivity
import com.lordeza.emm.ui.activities.AuthetificationActivity
import com.lordeza.emm.ui.activities.DemarrageActivity
import com.viewpagerindicator.CirclePageIndicator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    @After fun tearDown() = TestHost.stop()

    @Test
    fun twoPagesThenSignInOrSignUp() {
        TestHost.start()
        // Called before buildActivity, whose setup() runs the activity's creation at once.
        TestHost.splashBaseUrl()
        val activity = Robolectric.buildActivity(DemarrageActivity::class.java).setup().get()
        // A non-empty token is the sign that the store login has finished; the pager is read only
        // after that.
        TestHost.waitFor("store login") { StorePreferences.token.isNotEmpty() }
        val pager = activity.findViewById<ViewPager>(R.id.demarrageViewPager)
        assertEquals(2, pager.adapter!!.count)
        assertTrue(activity.findViewById<CirclePageIndicator>(R.id.indicator).isShown)
        TestHost.findText(activity, "Suivant")!!.performClick()
        TestHost.idle(500)
        // Clicking "Suivant" on the first page moves the pager to index 1, the second and last
        // page.
        assertEquals(1, pager.currentItem)
        TestHost.findText(activity, "Connexion")!!.performClick()
        // Each nextStartedActivity call takes one intent off the queue, so the two clicks are
        // checked separately.
        assertEquals(AuthetificationActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        TestHost.findText(activity, "Inscription")!!.performClick()
        assertEquals(AuthetificationActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun signedInUserGoesHome() {
        TestHost.start()
        TestHost.signIn("22123456")
        // No sign-in steps or store-login wait: setup() alone must redirect a signed-in user.
        val activity = Robolectric.buildActivity(DemarrageActivity::class.java).setup().get()
        assertEquals(AccueilActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
