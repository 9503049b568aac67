package com.lordeza.emm

import android.Manifest
import android.location.Location
import android.location.LocationListener
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.lordeza.emm.ui.activities.AccueilActivity
import com.lordeza.emm.ui.fragments.accueil.detail.PrivilegesDetailFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The partner card (in a cartridge of the home feed) that shows this name. */
fun card(root: View, name: String): View = TestHost.views(root).first { card ->
    card.id == R.id.cardView && TestHost.views(card).any { it is TextView && it.text == name }
}

/** The device's location fix, handed to the listener the code registers for it (none comes here). */
fun fix(listenerOwner: Any, latitude: Double, longitude: Double) {
    val field = listenerOwner.javaClass.getDeclaredField("locationListener").apply { isAccessible = true }
    (field.get(listenerOwner) as LocationListener).onLocationChanged(Location("network").apply {
        this.latitude = latitude
        this.longitude = longitude
    })
}

@RunWith(RobolectricTestRunner::class)
class FeedTest {
    @After fun tearDown() = TestHost.stop()

    @Test
    fun feedShowsCartridgesOfPartnerCardsRefreshesAndOpensAPartner() {
        val a = TestHost.home("22123456", Manifest.permission.ACCESS_FINE_LOCATION)
        TestHost.waitFor("cards") { TestHost.findText(a, "Bowling du Lac") != null }
        val rows = a.findViewById<ViewGroup>(R.id.cartouche_container)
        assertEquals(listOf("À la une", "Près de chez vous"),
            (0..1).map { rows.getChildAt(it).findViewById<TextView>(R.id.cartouche_nom).text.toString() })
        // "h" gives the wide cards, any other position the narrow ones.
        assertNotNull(rows.getChildAt(0).findViewById(R.id.logo_h))
        assertNotNull(rows.getChildAt(1).findViewById(R.id.logo))
        val bowling = { card(rows.getChildAt(1), "Bowling du Lac") }
        assertEquals("Loisirs", bowling().findViewById<TextView>(R.id.category).text)
        assertEquals("20% de remise", bowling().findViewById<TextView>(R.id.remise).text)
        assertFalse(bowling().findViewById<View>(R.id.dis).isShown) // no position yet

        fix(a, 36.80, 10.18)
        TestHost.waitFor("distance") { bowling().findViewById<TextView>(R.id.dis).text == "à 7 km" }

        val calls = TestHost.stub!!.received("GET V2.0/cartridges").size
        val pull = a.findViewById<SwipeRefreshLayout>(R.id.pullToRefreshNouveaux)
        // What the pull gesture calls: the listener the screen set on it.
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(pull) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        TestHost.waitFor("reload") { TestHost.stub!!.received("GET V2.0/cartridges").size == calls + 1 && !pull.isRefreshing }
        assertEquals("36.8", TestHost.stub!!.received("GET V2.0/cartridges").last()["latitude"])

        // A cartridge swiped sideways turns the pull off while it moves, and on again once it rests.
        val pager = rows.getChildAt(1).findViewById<ViewPager>(R.id.caretoucheViewPager)
        pager.beginFakeDrag()
        pager.fakeDragBy(-40f)
        assertFalse(pull.isEnabled)
        pager.endFakeDrag()
        // The frames that run the pager's settling (a device draws them; the host here does not).
        TestHost.waitFor("pager at rest") { pager.computeScroll(); pull.isEnabled }

        bowling().performClick()
        TestHost.waitFor("detail") { TestHost.findText(a, "-20% sur les parties") != null }
        assertTrue(a.supportFragmentManager.fragments.last() is PrivilegesDetailFragment)
        assertEquals("Bowling du Lac", a.findViewById<TextView>(R.id.privileges_nom).text)
    }
}
