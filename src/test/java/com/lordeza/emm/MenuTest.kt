/*
 * Covers two drawer entries of the home screen. One is a CMS page button that loads its HTML into
 * a WebView under the page title. The other is the become-partner form, observed through the
 * stub's managerRequests and the view model's resultCities. The form test counts city replies by
 * observing that LiveData forever, which is how it tells a first load from a reload.
 */
package com.lordeza.emm

import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.lordeza.emm.ui.activities.AccueilActivity
import com.lordeza.emm.ui.fragments.accueil.NouveauxFragment
import com.lordeza.emm.viewmodels.AccueilViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    @After fun tearDown() = TestHost.stop()

    private fun home(): AccueilActivity {
        TestHost.start()
        TestHost.signIn("22123456")
        return Robolectric.buildActivity(AccueilActivity::class.java).setup().get()
    }

    @Test
    fun drawerButtonShowsItsCmsPage() {
        val a = home()
        // The button list comes from a backend reply, so the lookup is a lambda that is run again
        // until "À propos" appears.
        val button = { TestHost.views(a.findViewById(R.id.listButtons)).filterIsInstance<TextView>().firstOrNull { it.text == "À propos" } }
        TestHost.waitFor("pages") { button() != null }
        button()!!.performClick()
        TestHost.idle()
        assertEquals("À propos", a.findViewById<TextView>(R.id.header).text.toString())
        // The shadow records the last loadDataWithBaseURL call, so the check sees the exact HTML
        // and MIME type handed to the WebView without rendering it.
        val page = shadowOf(a.findViewById<WebView>(R.id.webViewContent)).lastLoadDataWithBaseURL
        assertEquals("<h1>À propos</h1><p>Des remises chez nos partenaires, sur simple présentation de l'application.</p>", page.data)
        assertEquals("text/html", page.mimeType)
    }

    @Test
    fun becomePartnerChecksTheFormSendsItAndGoesBack() {
        val a = home()
        val stub = TestHost.stub!!
        var cityReplies = 0
        // observeForever needs no lifecycle owner, so each value the view model posts to
        // resultCities adds one to the count.
        ViewModelProviders.of(a).get(AccueilViewModel::class.java).resultCities.observeForever { cityReplies++ }
        a.findViewById<View>(R.id.partenaire_btn).performClick()
        val cities = a.findViewById<Spinner>(R.id.spVille)
        val field = { id: Int -> a.findViewById<EditText>(id) }
        val send = a.findViewById<View>(R.id.btnEnregistrer)
        // A filled form sent before the cities have come: nothing goes, the cities are asked for again.
        field(R.id.nom_edt).setText("Haddad")
        field(R.id.prenom_edt).setText("Mehdi")
        field(R.id.telephone_edt).setText("22334455")
        field(R.id.nom_commercial_edt).setText("Café Zitouna")
        send.performClick()
        // Two city replies are expected: one asked for when the form opened and one caused by the
        // early send. Meanwhile no manager request has gone out.
        TestHost.waitFor("cities, twice") { cityReplies == 2 }
        assertTrue(stub.managerRequests.isEmpty())
        // The spinner then holds the three cities, in reply order.
        assertEquals(3, cities.adapter.count)
        assertEquals(listOf("Tunis", "Sfax", "Sousse"), (0..2).map { cities.adapter.getItem(it) })
        field(R.id.nom_commercial_edt).setText("")
        send.performClick()
        // An empty commercial name is refused with msg_saisir_nom_commercial set as the error on
        // its own field.
        assertEquals(a.getString(R.string.msg_saisir_nom_commercial), field(R.id.nom_commercial_edt).error)
        field(R.id.nom_commercial_edt).setText("Café Zitouna")
        // Seven digits instead of eight is refused with msg_verif_tel on the phone field.
        field(R.id.telephone_edt).setText("2233445")
        send.performClick()
        assertEquals(a.getString(R.string.msg_verif_tel), field(R.id.telephone_edt).error)
        field(R.id.telephone_edt).setText("22334455")
        // Position 1, Sfax, is sent below as manager_partner_city "2", so the value sent is not
        // the spinner position.
        cities.setSelection(1)
        send.performClick()
        TestHost.waitFor("toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Votre demande a été envoyée", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(mapOf("partner_name" to "Café Zitouna", "manager_partner_first_name" to "Mehdi",
            "manager_partner_last_name" to "Haddad", "manager_partner_city" to "2", "manager_partner_phone" to "22334455")),
            stub.managerRequests)
        // After a successful send the screen goes back to the Nouveaux tab.
        assertTrue(a.supportFragmentManager.fragments.last() is NouveauxFragment)

        // Opened again: the cities kept from this visit give way to the fresh ones, not both.
        a.findViewById<View>(R.id.partenaire_btn).performClick()
        TestHost.waitFor("fresh cities") { cityReplies == 3 }
        // Three and not six: the list from the second visit replaces the first one instead of
        // being added to it.
        assertEquals(3, a.findViewById<Spinner>(R.id.spVille).adapter.count)
    }
}
