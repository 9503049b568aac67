/*
 * Receives push messages and turns their data payloads into either an in-app signal or a system
 * notification. onMessageReceived reads the data, title and body entries from the data map, parses
 * data as JSON and passes everything to sendNotification. sendNotification branches on the JSON
 * type: type 2 only posts a payment flag, type 1 records an update through MiseAJour and makes the
 * tap open the app's store page, and any other type opens MainActivity. On Android 8 and later the
 * notification goes through a channel and NotificationHelper, while earlier versions build and
 * post it directly.
 */
package com.lordeza.emm.receiver

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.preference.PreferenceManager
import android.text.Html
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.lordeza.emm.R
import com.lordeza.emm.ui.activities.MainActivity
import com.lordeza.emm.ui.fragments.authentification2.Auth2WebviewFragment
import com.lordeza.module_mise_a_jour.MiseAJour

import org.json.JSONException
import org.json.JSONObject

class MyFirebaseMessagingService : FirebaseMessagingService()  {
    var settings: SharedPreferences? = null

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // settings is read again from the default shared preferences on every message.
        settings = PreferenceManager.getDefaultSharedPreferences(applicationContext)


        Log.e("mmmmmmmmmm","Message data payload: " + remoteMessage.toString())

        // Check if message contains a data payload.
        if (remoteMessage.data.size > 0) {
            Log.e("mmmmmmmmmm","Message data payload: " + remoteMessage.data)

            try {

                // Only messages whose data map has a data entry lead to a notification; the rest
                // are just logged.
                if (remoteMessage.data.containsKey("data")) {


                    // A missing data, title or body entry makes !! throw, and invalid JSON makes
                    // JSONObject throw; the catch below swallows both, so no notification is
                    // shown.
                    val data = remoteMessage.data.get("data")!!
                    val json = JSONObject(data)
                    val title = remoteMessage.data.get("title")!!
                    val description = remoteMessage.data.get("body")!!

                    sendNotification(title, description, json)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }}

        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            Log.e("mmmmmmmmmm","Message Notification Body: " + remoteMessage.notification!!.body)
        }
    }


    /**
     * The refreshed token is only logged, not stored or sent anywhere in this code.
     */
    override fun onNewToken(token: String) {
            Log.d("mmmmmmmmmm", "Refreshed token: " + token)
    }
    private fun sendNotification(titre: String, description: String, data: JSONObject) {
        try {
            // getString throws JSONException when type is absent, and the catch at the end
            // swallows it, so such a message shows nothing.
            if (data.getString("type") == "2") {
                // Type 2 returns right after this post, so it never produces a visible
                // notification.
                Auth2WebviewFragment.paimentReceived.postValue(true)
                return
            }

            // MainActivity is the default tap target, and only type 1 replaces it.
            var intent = Intent(this, MainActivity::class.java)
            if (data.getString("type") == "1") {
                val version = data.getString("version")
                // Both version and obligatoir must be present, and JSONObject.getBoolean accepts a
                // boolean or the strings "true" and "false"; otherwise the update is not recorded
                // and nothing is shown.
                val required = data.getBoolean("obligatoir")
                Log.e("mise a jour", "versio=" + version + " required=" + required)
                MiseAJour.setMiseAJour(applicationContext, required, version)
                val appPackageName = applicationContext.packageName
                // The tap opens a view intent on the market scheme with this app's own package id.
                intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName"))

            }

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The millisecond clock truncated to Int serves as both the notification id and the
            // PendingIntent request code, so separate messages usually get separate notifications
            // instead of replacing one another.
            val nid:  Int = System.currentTimeMillis().toInt()


            // Android 8 and later need a channel before posting, and creating a channel with an
            // existing id again does not add a duplicate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                val name = "Club privilèges"
                val importance = NotificationManager.IMPORTANCE_HIGH
                val channelId = "Club privilèges"

                val mChannel = NotificationChannel(channelId, name, importance)
                notificationManager.createNotificationChannel(mChannel)

                // HTML tags in the body are stripped here, while the pre-Android 8 branch below
                // shows the body as received.
                sendNotificationChannel(
                    channel_name = "Club privilèges",
                        titre = titre,
                        description = Html.fromHtml(description).toString(),
                        nid = nid,
                        intent = intent)
            } else {




                val pendingIntent = PendingIntent.getActivity(
                        this, nid, intent,
                        PendingIntent.FLAG_ONE_SHOT
                )
                val defaultSoundUri: Uri = RingtoneManager.getDefaultUri(
                        RingtoneManager.TYPE_NOTIFICATION
                )
                // This Builder has no channel id, which this pre-Android 8 branch does not need.
                val notificationBuilder: NotificationCompat.Builder = NotificationCompat.Builder(this)
                notificationBuilder.setSmallIcon(R.mipmap.logo_app)
                        .setContentTitle(titre)
                        .setContentText(description)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        notificationManager.notify(nid , notificationBuilder.build())}

        } catch (e: JSONException) {
            e.printStackTrace();
        };
    }

    /**
     * Nothing is posted when getNotification returns null.
     */
    fun sendNotificationChannel(channel_name: String, titre: String, description: String, intent: Intent, nid: Int) {

        val push = NotificationHelper(this, channel_name)
        var builder = push.getNotification(titre, description,intent)
        if (builder != null) {
            push.notify(builder ,nid)
        }
    }
}
