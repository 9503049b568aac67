package com.lordeza.emm.ui.adapters

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.service.notification.StatusBarNotification
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lordeza.emm.R

/**
 * Lists the app's notifications still shown in the status bar (the ones MyFirebaseMessagingService
 * posts), newest first. The list is read once, when the adapter is built.
 */
class NotificationAdapter(val context: Context) : RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {

    private val notifications: List<StatusBarNotification> =
        // Active notifications can be read from API 23 on; older systems list nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .activeNotifications.sortedByDescending { it.postTime }
        } else {
            listOf()
        }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = notifications.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val extras = notifications[position].notification.extras
        with(holder.itemView) {
            findViewById<TextView>(R.id.notification_titre).text =
                extras.getCharSequence(Notification.EXTRA_TITLE)
            findViewById<TextView>(R.id.notification_texte).text =
                extras.getCharSequence(Notification.EXTRA_TEXT)
        }
    }
}
