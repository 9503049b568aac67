/*
 * Exercises the scan tab and the partner offer pages on a signed-in home screen built by
 * TestHost.home. Instead of a camera, text is handed straight to the code scanner's decode.
 * Results are read from the view tree and from the stub's promotions history. The helpers chain in
 * the order a user acts: open a partner card, tap an offer row, scan, then check the result
 * fragment. A used offer is also checked for a second scan, a wrong partner's code and an
 * unsubscribed user.
 */
package com.lordeza.emm

import android.Manifest
import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.budiyev.android.codescanner.CodeScannerView
import com.google.android.material.tabs.TabLayout
import com.lordeza.emm.models.UserPreferences
import com.lordeza.emm.ui.activities.AccueilActivity
import com.lordeza.emm.ui.activities.ReactivationActivity
import com.lordeza.emm.ui.fragments.accueil.NouveauxFragment
import com.lordeza.emm.ui.fragments.accueil.detail.PrivilegesDetailFragment
import com.lordeza.emm.ui.fragments.scan.ScanFragment
import com.lordeza.emm.ui.fragments.scan.ScanResultFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ScanTest {
    @After fun tearDown() = TestHost.stop()

    /**
     * Takes the newest fragment in the manager's list as the visible one, so a fragment added
     * beside it would throw off every shown() assertion.
     */
    private fun shown(a: AccueilActivity) = a.supportFragmentManager.fragments.last()

    /** The camera's part: the QR text it decodes. */
    private fun scan(a: AccueilActivity, text: String) {
        a.findViewById<View>(R.id.btnScan).performClick()
        // decode receives the text as if the camera had read it, so no camera frames are involved.
        a.findViewById<CodeScannerView>(R.id.scanner_view).codeScanner.decode(text)
    }

    private fun openPartner(a: AccueilActivity, name: String, offer: String) {
        // The cards come from network replies, so the wait on the partner name keeps the click
        // from finding no card.
        TestHost.waitFor("cards") { TestHost.findText(a, name) != null }
        card(a.findViewById(R.id.cartouche_container), name).performClick()
        TestHost.waitFor("detail") { TestHost.findText(a, offer) != null }
    }

    private fun tapOffer(a: AccueilActivity, position: Int) {
        // Positions count from 0. A row not yet laid out gives null, which the !! turns into an
        // immediate failure.
        a.findViewById<RecyclerView>(R.id.remise_recyclerview).findViewHolderForAdapterPosition(position)!!
            .itemView.findViewById<View>(R.id.arrow_container).performClick()
        // 100 ms of looper time lets the click's navigation run.
        TestHost.idle(100)
    }

    /** until: the end date the conditions give, or null for an offer without one (and no conditions). */
    private fun assertResult(a: AccueilActivity, partner: String, offer: String, until: String? = "31/12/2030") {
        TestHost.waitFor("result") {
            // The regex asks for "EMM-" and six capitals or digits. "EMM-A1B2C3" passes, while an
            // empty or lowercase code keeps the wait going.
            shown(a) is ScanResultFragment && a.findViewById<TextView>(R.id.qrcode_txt).text.matches(Regex("EMM-[A-Z0-9]{6}"))
        }
        assertEquals(partner, a.findViewById<TextView>(R.id.txtResto).text)
        assertEquals(offer, a.findViewById<TextView>(R.id.remise).text)
        // The QR bitmap must be 500 pixels wide, so a code drawn at any other size fails here.
        assertEquals(500, (a.findViewById<ImageView>(R.id.qrCode_img).drawable as BitmapDrawable).bitmap.width)
        val conditions = a.findViewById<TextView>(R.id.txtConditions).text
        // With until null, the text must not mention "valable" at all. Otherwise it must hold
        // "valable jusqu'au 31/12/2030" by default. The conditions text is the failure message.
        assertTrue(conditions.toString(), if (until == null) !conditions.contains("valable") else conditions.contains("valable jusqu'au $until"))
    }

    /**
     * Reads the first entry of the first page of 20 and returns partner and discount, for example
     * "Pizza Roma" to 25 after the anniversary offer. Index 0 assumes the newest use comes first.
     */
    private fun lastUse(): Pair<String, Int> = TestHost.call("GET", "V2.0/client/promotions-history", UserPreferences.token,
        "per_page=20&page=1")["data"].asJsonObject["data"].asJsonArray[0].asJsonObject
        .let { it["partner_name"].asString to it["promotion_discount"].asInt }

    @Test
    fun scanTabTurnsAPartnerQrIntoItsOffersThenAUsedOne() {
        // CAMERA is granted so the scan tab can run the scanner;
        // webScanOfferIsUsedWithoutTheCamera grants nothing.
        val a = TestHost.home("22123456", Manifest.permission.CAMERA)
        a.findViewById<TabLayout>(R.id.bottomTabLayout).getTabAt(2)!!.select()
        TestHost.idle(100)
        assertTrue(shown(a) is ScanFragment)
        // The scan screen hides the bottom tabs while it is shown.
        assertEquals(View.GONE, a.findViewById<View>(R.id.bottomTabLayout).visibility)
        scan(a, "EMM-P1-ROMA")
        TestHost.waitFor("partner's offers") { TestHost.findText(a, "-30% sur les pizzas") != null }
        assertTrue(shown(a) is PrivilegesDetailFragment)
        tapOffer(a, 1)
        assertResult(a, "Pizza Roma", "-25% pour votre anniversaire")
        assertEquals("Pizza Roma" to 25, lastUse())
    }

    @Test
    fun offerScanAcceptsOnlyItsPartnersQrAndSaysWhenTheOfferIsUsedUp() {
        val a = TestHost.home("22123456", Manifest.permission.CAMERA)
        openPartner(a, "Pizza Roma", "-25% pour votre anniversaire")
        tapOffer(a, 1) // once per member
        assertEquals("-25% pour votre anniversaire", a.findViewById<TextView>(R.id.txtRemise).text)
        assertEquals("Pizza Roma", a.findViewById<TextView>(R.id.txtResto).text)
        // A code for another partner, scanned from this offer page, raises the invalid dialog. Its
        // positive button returns to the partner's detail.
        scan(a, "EMM-P2-COUSCOUS")
        val invalid = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("QRcode Invalide", shadowOf(invalid).title)
        invalid.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestHost.idle(100)
        assertTrue(shown(a) is PrivilegesDetailFragment)

        // The second attempt uses the right partner's code and so yields a result and a history
        // entry.
        tapOffer(a, 1)
        scan(a, "EMM-P1-ROMA")
        assertResult(a, "Pizza Roma", "-25% pour votre anniversaire")
        assertEquals("Pizza Roma" to 25, lastUse())
        a.findViewById<View>(R.id.btnRetour).performClick()
        TestHost.idle(100)
        // The same offer scanned again after going back is refused as already used, and the scan
        // screen stays.
        scan(a, "EMM-P1-ROMA")
        TestHost.waitFor("used up") { TestHost.findText(a, "Promotion déjà utilisée") != null }
        assertTrue(shown(a) is ScanFragment)
    }

    @Test
    fun offerWithoutEndDateIsUsedFromItsPageAndFromTheScanTab() {
        var a = TestHost.home("22123456", Manifest.permission.CAMERA)
        openPartner(a, "Bowling du Lac", "Location de chaussures offerte")
        tapOffer(a, 1)
        scan(a, "EMM-P4-BOWLING")
        assertResult(a, "Bowling du Lac", "Location de chaussures offerte", until = null)

        // A second home calls start again, which replaces the stub and signs in anew, and then
        // reaches the same offer from the scan tab.
        a = TestHost.home("22123456", Manifest.permission.CAMERA)
        a.findViewById<TabLayout>(R.id.bottomTabLayout).getTabAt(2)!!.select()
        TestHost.idle(100)
        scan(a, "EMM-P4-BOWLING")
        TestHost.waitFor("partner's offers") { TestHost.findText(a, "Location de chaussures offerte") != null }
        tapOffer(a, 1)
        assertResult(a, "Bowling du Lac", "Location de chaussures offerte", until = null)
    }

    @Test
    fun webScanOfferIsUsedWithoutTheCamera() {
        // No permission is granted: tapping the web-scan offer alone produces the code, with no
        // scan call.
        val a = TestHost.home("22123456")
        openPartner(a, "Boutique Elyssa", "-40% en ligne")
        tapOffer(a, 0)
        assertResult(a, "Boutique Elyssa", "-40% en ligne")
        assertEquals("Boutique Elyssa" to 40, lastUse())
    }

    @Test
    fun unsubscribedUserIsAskedToActivateInsteadOfScanning() {
        // This phone's user is unsubscribed, so the scan tab asks to activate. Answering no leaves
        // the new-offers list on screen.
        val a = TestHost.home("22654321", Manifest.permission.CAMERA)
        TestHost.waitFor("cards") { TestHost.findText(a, "Pizza Roma") != null }
        a.findViewById<TabLayout>(R.id.bottomTabLayout).getTabAt(2)!!.select()
        TestHost.idle(100)
        val ask = ShadowDialog.getLatestDialog()
        assertEquals("Votre abonnement n'est pas actif. Voulez-vous l'activer ?", ask.findViewById<TextView>(R.id.txtTitle).text)
        ask.findViewById<View>(R.id.btnNon).performClick()
        assertTrue(shown(a) is NouveauxFragment)

        openPartner(a, "Pizza Roma", "-30% sur les pizzas")
        tapOffer(a, 0)
        assertTrue(shown(a) is PrivilegesDetailFragment)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOui).performClick()
        assertEquals(ReactivationActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // An empty list of scan-promotion posts shows that refusing spent nothing.
        assertTrue(TestHost.stub!!.received("POST V2.0/client/scan-promotion").isEmpty())
    }
}
