/*
 * Drives the Privilèges tab and the partner detail screen against the stub. The first test follows
 * one category's offer list through its pages: ten rows, then two more, then a page-3 request.
 * After that request the list stops growing, shows no snackbar and sends no later page. It then
 * switches to the Mode category and opens a partner. The second test opens a partner from a home
 * card and checks images, offers, points of sale, the maps intent and the map fragment.
 */
package com.lordeza.emm

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.snackbar.SnackbarContentLayout
import com.google.android.material.tabs.TabLayout
import com.lordeza.emm.ui.adapters.PagerFragmentsAdapter
import com.lordeza.emm.ui.adapters.RemiseAdapter
import com.lordeza.emm.ui.fragments.accueil.MapGoogleFragment
import com.viewpagerindicator.CirclePageIndicator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrivilegesTest {
    @After fun tearDown() = TestHost.stop()

    @Test
    fun eachCategoryListsTenOffersAPageUntilThe404AndARowOpensThePartner() {
        val a = TestHost.home("22123456")
        a.findViewById<TabLayout>(R.id.bottomTabLayout).getTabAt(1)!!.select()
        TestHost.waitFor("categories") { TestHost.findText(a, "Voyages") != null }
        val pager = a.findViewById<ViewPager>(R.id.litsPager)
        // The list belongs to the fragment of the pager's current page, so it is looked up again
        // on each call, which still works after the category switch.
        val list = { (pager.adapter as PagerFragmentsAdapter).getItem(pager.currentItem).requireView()
            .findViewById<RecyclerView>(R.id.privileges_recyclerview) }
        // Only promotion requests for category 1 count, reduced to their page numbers in the order
        // they were sent.
        val pages = { TestHost.stub!!.received("GET V2.0/promotions").filter { it["category"] == "1" }.map { it["page"] } }
        TestHost.waitFor("page 1") { list().adapter!!.itemCount == 10 }
        // The user scrolls to the last row: the next page, then the backend's 404 ends the list.
        TestHost.waitFor("page 2") { list().scrollToPosition(list().adapter!!.itemCount - 1); list().adapter!!.itemCount == 12 }
        // Page 3 is still asked for even though page 2 brought only two rows.
        TestHost.waitFor("page 3") { list().scrollToPosition(11); pages().last() == "3" }
        TestHost.idle(500)
        // Scrolling away and back to the last row must not ask for a page beyond 3, and the count
        // must stay at 12.
        list().scrollToPosition(0)
        list().scrollToPosition(11)
        TestHost.idle(500)
        assertEquals(listOf("1", "2", "3"), pages().distinct())
        assertEquals(12, list().adapter!!.itemCount)
        // Reaching the end of the list shows no error snackbar.
        assertTrue(TestHost.views(a.window.decorView).none { it is SnackbarContentLayout })
        assertTrue(TestHost.findText(a, "Gratuité") != null) // the free offers, last

        (TestHost.findText(a, "Mode")!!.parent as View).performClick()
        TestHost.waitFor("Mode") { pager.currentItem == 1 && list().adapter!!.itemCount == 2 }
        list().findViewHolderForAdapterPosition(0)!!.itemView.let {
            assertEquals("Boutique Elyssa", it.findViewById<TextView>(R.id.privilege_nom).text)
            assertEquals("40% de remise", it.findViewById<TextView>(R.id.privilege_remise).text)
            it.performClick()
        }
        TestHost.waitFor("detail") { TestHost.findText(a, "-40% en ligne") != null }
        assertEquals("Boutique Elyssa", a.findViewById<TextView>(R.id.privileges_nom).text)
    }

    @Test
    fun partnerDetailShowsImagesOffersByDiscountPointsOfSaleAndTheirMap() {
        val a = TestHost.home("22123456")
        TestHost.waitFor("cards") { TestHost.findText(a, "Pizza Roma") != null }
        card(a.findViewById(R.id.cartouche_container), "Pizza Roma").performClick()
        TestHost.waitFor("detail") { TestHost.findText(a, "-30% sur les pizzas") != null }
        assertEquals("Pizza Roma", a.findViewById<TextView>(R.id.privileges_nom).text)
        assertEquals("Restaurants", a.findViewById<TextView>(R.id.privileges_category).text)
        assertEquals(2, a.findViewById<ViewPager>(R.id.image_pager).adapter!!.count)
        assertTrue(a.findViewById<CirclePageIndicator>(R.id.indicator).isShown)
        // The expected order runs from the highest discount down (30 to 10 percent), with "Boisson
        // offerte", which has no percentage, last.
        assertEquals(listOf("-30% sur les pizzas", "-25% pour votre anniversaire", "-20% sur toute la carte",
            "-15% en livraison", "-10% le midi", "Boisson offerte"),
            (a.findViewById<RecyclerView>(R.id.remise_recyclerview).adapter as RemiseAdapter).promotions.map { it.promotion_title })

        // Opens the list of points of sale, which is laid out before the rows are read.
        a.findViewById<View>(R.id.point_de_vente).performClick()
        TestHost.idle(100)
        val points = a.findViewById<RecyclerView>(R.id.point_de_vente_recyclerview)
        // Row 1 is Roma Centre; row 0, clicked next, is Roma Lac, as the label in the geo URI
        // shows.
        assertEquals("Roma Centre", points.getChildAt(1).findViewById<TextView>(R.id.pdv_nom).text)
        points.getChildAt(0).performClick()
        val maps = shadowOf(a).nextStartedActivity
        // The point's coordinates, with four decimals, appear both as the map centre and in q=,
        // with the name in parentheses as the marker label.
        assertEquals("geo:36.8380,10.2310?q=36.8380,10.2310(Roma Lac)", maps.data.toString())
        // The intent names the Google Maps package, so it is meant for that app only.
        assertEquals("com.google.android.apps.maps", maps.`package`)

        a.findViewById<View>(R.id.marker_container).performClick()
        TestHost.idle(100)
        val map = a.supportFragmentManager.fragments.last() as MapGoogleFragment
        // The map fragment receives a "pdv" argument, while the points themselves are read from
        // the activity's view model, in list order.
        assertTrue(map.requireArguments().containsKey("pdv"))
        assertEquals(listOf("Roma Lac", "Roma Centre"), a.viewModel.pointsDeVente.map { it.partner_location_nom })
        // In this mode the map's footer is hidden.
        assertEquals(View.GONE, a.findViewById<View>(R.id.footerMap).visibility)
    }
}
