/*
 * Robolectric tests of the account screen of AccueilActivity, run through TestHost, which signs
 * users in and answers direct API calls. Each test starts the host, signs a phone number in, opens
 * the account tab, and checks both the screen and what the server holds. The tests cover editing
 * and validating the profile, logging out, and paging through the usage history. tearDown stops
 * the host after every test.
 */
package com.lordeza.emm

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lordeza.emm.models.UserPreferences
import com.lordeza.emm.ui.activities.AccueilActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @After fun tearDown() = TestHost.stop()

    /**
     * Builds the activity through its full lifecycle, taps the account tab, and lets pending work
     * run with TestHost.idle(100) before any checks.
     */
    private fun account(): AccueilActivity {
        val a = Robolectric.buildActivity(AccueilActivity::class.java).setup().get()
        a.findViewById<View>(R.id.mon_cpt).performClick()
        TestHost.idle(100)
        return a
    }

    private fun text(a: AccueilActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun infosAreCheckedSavedAndShown() {
        TestHost.start()
        val token = TestHost.signIn("22123456")
        val a = account()
        assertEquals("Ali Ben Salah", text(a, R.id.name))
        assertTrue(text(a, R.id.phone).endsWith(" 22123456"))
        assertEquals("Abonnement actif", text(a, R.id.status))
        a.findViewById<View>(R.id.edit_btn).performClick()
        TestHost.idle()
        val prenom = a.findViewById<EditText>(R.id.editPrenom)
        assertEquals("Ali", prenom.text.toString())
        // An empty first name must block the save and put the required-field error on that field.
        prenom.setText("")
        a.findViewById<View>(R.id.btnEnregistrer).performClick()
        assertEquals(a.getString(R.string.champs_obligatoire), prenom.error)
        prenom.setText("Karim")
        // Age selection 0 counts as no age, so the save is refused with a message and the server
        // still holds Ali.
        a.findViewById<Spinner>(R.id.spAge).setSelection(0)
        a.findViewById<View>(R.id.btnEnregistrer).performClick()
        TestHost.idle()
        assertNotNull(TestHost.findText(a, "Merci de sélectionnez votre age"))
        assertEquals("Ali", TestHost.call("GET", "V2.0/client", token)["data"].asJsonObject["client"].asJsonObject["client_prenom"].asString)
        a.findViewById<Spinner>(R.id.spAge).setSelection(3)
        a.findViewById<View>(R.id.radioFemme).performClick()
        a.findViewById<View>(R.id.btnEnregistrer).performClick()
        // The save completes in the background, so the test waits until the header shows the new
        // name.
        TestHost.waitFor("saved infos") { a.findViewById<TextView>(R.id.name)?.text?.toString() == "Karim Ben Salah" }
        assertEquals("Femme .  " + a.resources.getStringArray(R.array.age_array)[3], text(a, R.id.age))
        assertEquals("Karim Ben Salah", text(a, R.id.user_name))
        val client = TestHost.call("GET", "V2.0/client", token)["data"].asJsonObject["client"].asJsonObject
        // The female radio button is stored as F and spinner index 3 as age 3.
        assertEquals(listOf("Karim", "F", "3"), listOf("client_prenom", "client_gender", "client_age").map { client[it].asString })
    }

    @Test
    fun logoutSignsOut() {
        TestHost.start()
        TestHost.signIn("22654321")
        val a = account()
        assertEquals("Abonnement inactif", text(a, R.id.status))
        a.findViewById<View>(R.id.deconnecter_btn).performClick()
        assertEquals(-1, UserPreferences.client_id)
        assertEquals("", UserPreferences.token)
        assertTrue(a.isFinishing)
    }

    @Test
    fun historyListsUsesPageAfterPage() {
        TestHost.start()
        val token = TestHost.signIn("22123456")
        // 3 seed rows and 38 more uses: two pages of 20 and a third page.
        repeat(38) { TestHost.call("POST", "V2.0/client/scan-promotion", token, "qrCode=EMM-P4-BOWLING&promotion_id=401") }
        val a = account()
        a.findViewById<View>(R.id.historique).performClick()
        val list = { a.findViewById<RecyclerView>(R.id.historique_recyclerview) }
        // The first page holds 20 rows, and childCount > 0 makes sure rows are bound before any
        // text is searched.
        TestHost.waitFor("history") { list().adapter!!.itemCount == 20 && list().childCount > 0 }
        assertNotNull(TestHost.findText(a, "Bowling du Lac"))
        assertNotNull(TestHost.findText(a, "20%"))
        // Scrolling to row 19 loads rows 21 to 40, and row 39 loads the last row, giving 41 in
        // all.
        for ((end, rows) in listOf(19 to 40, 39 to 41)) {
            list().scrollToPosition(end)
            TestHost.waitFor("next page") { list().adapter!!.itemCount == rows }
        }
        // Back from another screen, the history starts again from its first page.
        a.findViewById<View>(R.id.notif_container).performClick()
        TestHost.idle()
        a.onBackPressed()
        TestHost.idle()
        a.findViewById<View>(R.id.historique).performClick()
        // Only the first page is loaded again, and paging from there still works.
        TestHost.waitFor("first page again") { list().adapter!!.itemCount == 20 }
        list().scrollToPosition(19)
        TestHost.waitFor("second page again") { list().adapter!!.itemCount == 40 }
    }
}
