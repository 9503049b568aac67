package com.lordeza.emm

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.lordeza.emm.models.UserPreferences
import com.lordeza.emm.ui.fragments.accueil.MapGoogleFragment
import com.lordeza.emm.ui.fragments.accueil.NouveauxFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The map tab as far as it runs without Play services: their location-settings check never answers
 * here (the test gives its answer), the map never becomes ready (no listener asks for a fix, the test
 * gives one to the screen's listener) and no marker can be made.
 */
@RunWith(RobolectricTestRunner::class)
class MapTest {
    @After fun tearDown() = TestHost.stop()

    @Test
    fun mapCountsPartnersWithinTheSavedDistanceAndChosenCategories() {
        val a = TestHost.home("22123456")
        UserPreferences.distance = 5 // the slider's distance saved on an earlier visit
        a.findViewById<TabLayout>(R.id.bottomTabLayout).getTabAt(3)!!.select()
        val asked = shadowOf(a).lastRequestedPermission
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0])
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        TestHost.idle(100)
        assertTrue(a.supportFragmentManager.fragments.any { it is NouveauxFragment && it.isVisible })
        shadowOf(a).callOnActivityResult(100, Activity.RESULT_OK, null) // the settings dialog, accepted
        TestHost.idle(100)
        val map = a.supportFragmentManager.fragments.filterIsInstance<MapGoogleFragment>().single()
        val filter = a.findViewById<RecyclerView>(R.id.categorie_recyclerview)
        TestHost.waitFor("categories") { filter.childCount == 4 }
        assertTrue(a.findViewById<CheckBox>(R.id.checkTous).isChecked)

        fix(map, 36.80, 10.18)
        val found = a.findViewById<TextView>(R.id.txtTrouves)
        assertEquals("à 5 km", found.text)
        a.findViewById<View>(R.id.btnFiltre).performClick()
        TestHost.idle(500)
        filter.getChildAt(0).findViewById<CheckBox>(R.id.check).performClick() // no restaurants
        assertFalse(a.findViewById<CheckBox>(R.id.checkTous).isChecked)
        a.findViewById<View>(R.id.btnEnregistrerFiltre).performClick()
        // The reply is counted, then drawing its markers needs Play services' map.
        val noMaps = assertThrows(NullPointerException::class.java) { TestHost.waitFor("markers", 5) { false } }
        assertEquals("IBitmapDescriptorFactory is not initialized", noMaps.message)
        val asks = TestHost.stub!!.received("GET V2.0/partners-locations")
        assertEquals(mapOf("latitude" to "36.8", "longitude" to "10.18", "distance" to "5000", "categories" to "2,3,4"), asks.last())
        assertEquals("à 5 km : 2 enseignes trouvés", found.text)
    }
}
