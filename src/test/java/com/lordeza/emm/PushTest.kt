/*
 * Sends data messages straight to MyFirebaseMessagingService.onMessageReceived and checks what
 * follows from "type" in the JSON "data" field. Type 2 sets Auth2WebviewFragment.paimentReceived
 * and posts nothing. Type 1 stores the version and the mandatory flag in the default shared
 * preferences and posts a notification that opens the store. Type 3 posts one that opens
 * MainActivity, but only when a title is given.
 */
package com.lordeza.emm

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import com.google.firebase.messaging.RemoteMessage
import com.lordeza.emm.receiver.MyFirebaseMessagingService
import com.lordeza.emm.ui.activities.MainActivity
import com.lordeza.emm.ui.fragments.authentification2.Auth2WebviewFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use fetches the NotificationManager from the context again.
     */
    private val manager get() = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * TestHost starts with withStub = false here; these tests check only effects on the device.
     */
    @Before fun setUp() { TestHost.start(withStub = false) }
    @After fun tearDown() = TestHost.stop()

    /** A message as Firebase hands it over. */
    private fun receive(vararg data: Pair<String, String>) =
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("x").setData(mapOf(*data)).build())

    /** The one active notification's title and the intent it opens. */
    private fun posted(): Pair<String, Intent> {
        // single() fails the test if no notification is active or if more than one is.
        val notification = manager.activeNotifications.single().notification
        // "android.title" is the key of Notification.EXTRA_TITLE, and the shadow's savedIntent is
        // the intent wrapped in the content PendingIntent.
        return notification.extras.getString("android.title")!! to shadowOf(notification.contentIntent).savedIntent
    }

    @Test
    fun paymentReceivedReachesThePaymentPage() {
        receive("data" to """{"type":"2"}""", "title" to "Paiement", "body" to "reçu")
        TestHost.idle()
        assertEquals(true, Auth2WebviewFragment.paimentReceived.value)
        assertTrue(manager.activeNotifications.isEmpty())
    }

    @Test
    fun updateMessageStoresTheVersionAndOpensTheStore() {
        receive("data" to """{"type":"1","version":"2.0","obligatoir":true}""", "title" to "Mise à jour", "body" to "v2")
        val settings = PreferenceManager.getDefaultSharedPreferences(context)
        assertEquals("2.0", settings.getString(context.getString(R.string.version_app), ""))
        // The JSON boolean "obligatoir": true is stored as the string "true".
        assertEquals("true", settings.getString(context.getString(R.string.maj_obligatoire), ""))
        val (title, intent) = posted()
        assertEquals("Mise à jour", title)
        assertEquals("market://details?id=com.lordeza.emm", intent.dataString)
    }

    @Test
    fun otherMessageOpensTheApp() {
        // Without a title nothing is posted.
        receive("data" to """{"type":"3"}""", "body" to "Nouvelle offre")
        assertTrue(manager.activeNotifications.isEmpty())
        receive("data" to """{"type":"3"}""", "title" to "Offre", "body" to "<b>Nouvelle</b> offre")
        val (title, intent) = posted()
        assertEquals("Offre", title)
        // A type-3 message opens MainActivity instead of a store page.
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
    }
}
