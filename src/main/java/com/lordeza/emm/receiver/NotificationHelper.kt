package com.lordeza.emm.receiver

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.lordeza.emm.R

/**
 * Builds and posts notifications on the channel named channelName. The channel itself is created
 * by the caller, with channelName as its id.
 */
class NotificationHelper(context: Context, val channelName: String) : ContextWrapper(context) {

    private val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * A tap opens intent once and removes the notification.
     */
    fun getNotification(title: String, body: String, intent: Intent): NotificationCompat.Builder? {
        var flags = PendingIntent.FLAG_ONE_SHOT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = flags or PendingIntent.FLAG_IMMUTABLE
        }
        // A distinct request code keeps each notification's PendingIntent apart.
        val pendingIntent = PendingIntent.getActivity(this, System.currentTimeMillis().toInt(), intent, flags)
        return NotificationCompat.Builder(applicationContext, channelName)
            .setSmallIcon(R.mipmap.logo_app)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setAutoCancel(true)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setContentIntent(pendingIntent)
    }

    fun notify(builder: NotificationCompat.Builder, id: Int) {
        manager.notify(id, builder.build())
    }
}
