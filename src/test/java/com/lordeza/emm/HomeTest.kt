/*
 * Drives the signed-in home screen, AccueilActivity, under Robolectric. It covers the four bottom
 * tabs, the header and the side drawer, the back-button path through tabs and drawer pages, and
 * the bell's list of received push messages. Each test runs TestHost.start() and signIn() before
 * building the activity. After each click, TestHost.idle() or waitFor() lets fragment transactions
 * and backend replies run before the shown fragment is checked.
 */
package com.lordeza.emm

import android.Manifest
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.google.firebase.messaging.RemoteMessage
import com.lordeza.emm.receiver.MyFirebaseMessagingService
import com.lordeza.emm.ui.activities.AccueilActivity
import com.lordeza.emm.ui.fragments.accueil.CompteFragment
import com.lordeza.emm.ui.fragments.accueil.NotificationFragment
import com.lordeza.emm.ui.fragments.accueil.NouveauxFragment
import com.lordeza.emm.ui.fragments.accueil.detail.PrivilegesFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @After fun tearDown() = TestHost.stop()

    /**
     * The phone number picks the client the tests expect: 22123456 leads to "Abonnement actif" and
     * 22654321 to "Abonnement inactif", as the assertions below check.
     */
    private fun home(phone: String): AccueilActivity {
        TestHost.start()
        TestHost.signIn(phone)
        return Robolectric.buildActivity(AccueilActivity::class.java).setup().get()
    }

    /**
     * The last fragment in the manager's list is taken as the one on screen, and the
     * back-navigation test relies on this after every transaction.
     */
    private fun shown(a: AccueilActivity): Fragment = a.supportFragmentManager.fragments.last()

    @Test
    fun homeShowsTabsHeaderAndDrawer() {
        val a = home("22123456")
        val tabs = a.findViewById<TabLayout>(R.id.bottomTabLayout)
        // The tabs use custom views, so labels and icons are read from tab_txt and tab_icon inside
        // each one rather than from the Tab itself.
        assertEquals(listOf("Nouveaux", "Privilèges", "Scanner", "Près de moi"),
            (0..3).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tab_txt).text.toString() })
        // createdFromResId gives the drawable resource each icon was loaded from, so the icons are
        // compared by resource and not by pixels.
        assertEquals(listOf(R.drawable.ic_tab_nouveaux, R.drawable.ic_tab_privileges, R.drawable.ic_tab_scan, R.drawable.ic_tab_pres_de_moi),
            (0..3).map { shadowOf(tabs.getTabAt(it)!!.customView!!.findViewById<ImageView>(R.id.tab_icon).drawable).createdFromResId })
        assertTrue(shown(a) is NouveauxFragment)
        assertTrue(a.findViewById<View>(R.id.header_container).isShown)
        // Building the home screen alone asks for fine location, before any tab is picked.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), shadowOf(a).lastRequestedPermission.requestedPermissions.toList())
        val drawer = a.findViewById<DrawerLayout>(R.id.drawer_layout)
        a.findViewById<View>(R.id.menu_btn).performClick()
        // The frames that run the drawer's slide (a device draws them; the host here does not).
        TestHost.waitFor("drawer") { drawer.computeScroll(); drawer.isDrawerOpen(GravityCompat.START) }
        // The user fields in the drawer fill only when the client reply arrives, hence a second
        // wait after the drawer has opened.
        TestHost.waitFor("client") { a.findViewById<TextView>(R.id.user_abonnement).text == "Abonnement actif" }
        assertEquals("Ali Ben Salah", a.findViewById<TextView>(R.id.user_name).text.toString())
        // drop(2) skips the first two text views found in the drawer, so only the four menu labels
        // are compared, in order.
        assertEquals(listOf("Mon compte", "Conditions générales", "À propos", "Devenir partenaire"),
            TestHost.views(a.findViewById(R.id.drawer)).filterIsInstance<TextView>().map { it.text.toString() }.drop(2))
    }

    @Test
    fun backGoesThroughDrawerPagesToTheirTabThenToFirstTabThenLeaves() {
        val a = home("22654321")
        // Waiting for the client reply first lets it arrive before the navigation steps begin.
        TestHost.waitFor("client") { a.findViewById<TextView>(R.id.user_abonnement).text == "Abonnement inactif" }
        a.findViewById<TabLayout>(R.id.bottomTabLayout).getTabAt(1)!!.view.performClick()
        TestHost.idle()
        assertTrue(shown(a) is PrivilegesFragment)
        // Opening a drawer page from the Privilèges tab hides the bottom tab bar, as the next
        // assertion checks.
        a.findViewById<View>(R.id.mon_cpt).performClick()
        TestHost.idle()
        assertTrue(shown(a) is CompteFragment)
        assertEquals(View.GONE, a.findViewById<View>(R.id.bottomTabLayout).visibility)
        a.findViewById<View>(R.id.notif_container).performClick()
        TestHost.idle()
        assertTrue(shown(a) is NotificationFragment)
        // Back from a page opened on top of a drawer page returns to that drawer page, not to a
        // tab.
        a.onBackPressed()
        TestHost.idle()
        assertTrue(shown(a) is CompteFragment)
        // It returns to the tab the drawer page was opened from (Privilèges) and shows the tab bar
        // again.
        a.findViewById<View>(R.id.menu_btn).performClick() // the back button of drawer pages
        TestHost.idle()
        assertTrue(shown(a) is PrivilegesFragment)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.bottomTabLayout).visibility)
        // Back on a tab other than the first goes to Nouveaux without finishing; only a back press
        // on Nouveaux finishes the activity.
        a.onBackPressed()
        TestHost.idle()
        assertTrue(shown(a) is NouveauxFragment)
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun bellListsTheAppsNotifications() {
        TestHost.start()
        TestHost.signIn("22123456")
        // The message is delivered before the home screen exists, so the bell list must show what
        // the service kept from that delivery.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(
            RemoteMessage.Builder("x").setData(mapOf("title" to "Nouvelle offre", "body" to "-50% au cinéma", "data" to "{\"type\":\"3\"}")).build())
        val a = Robolectric.buildActivity(AccueilActivity::class.java).setup().get()
        a.findViewById<View>(R.id.notif_container).performClick()
        TestHost.idle(100)
        assertNotNull(TestHost.findText(a, "Nouvelle offre"))
        assertNotNull(TestHost.findText(a, "-50% au cinéma"))
    }
}
