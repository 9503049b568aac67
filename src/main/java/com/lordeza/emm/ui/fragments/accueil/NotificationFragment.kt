/*
 * Shows a vertical list of notifications built by NotificationAdapter. onViewCreated first reports
 * the screen name to the host activity. It then wires a fresh layout manager and adapter into the
 * RecyclerView and keeps a reference to it.
 */
package com.lordeza.emm.ui.fragments.accueil

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordeza.emm.R
import com.lordeza.emm.ui.activities.MyActivity
import com.lordeza.emm.ui.adapters.NotificationAdapter
import com.lordeza.emm.ui.fragments.accueil.profil.BaseFragment

class NotificationFragment : BaseFragment()  {
    private var notificationRecyclerView: androidx.recyclerview.widget.RecyclerView? = null
    private lateinit var notificationviewAdapter: androidx.recyclerview.widget.RecyclerView.Adapter<*>
    private lateinit var notificationviewManager: androidx.recyclerview.widget.LinearLayoutManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notification,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as MyActivity).setScreenAnalytics("Notifications")
        // A new manager is made for each view creation, since a layout manager can be attached to
        // only one RecyclerView.
        notificationviewManager = androidx.recyclerview.widget.LinearLayoutManager(context)
        notificationviewManager.orientation = androidx.recyclerview.widget.RecyclerView.VERTICAL
        notificationviewAdapter= NotificationAdapter(requireContext())
        with(requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.notification_recyclerview)) {
            // Lets the RecyclerView skip resizing itself when the adapter contents change.
            setHasFixedSize(true)
            layoutManager = notificationviewManager
            adapter = notificationviewAdapter
            notificationRecyclerView =this
        }
    }
}
