/*
 * Reactivation screen that gets a UserViewModel scoped to this activity and unregisters the SMS
 * receiver whenever it is paused.
 */
package com.lordeza.emm.ui.activities

import android.os.Bundle

import androidx.lifecycle.ViewModelProviders

import com.lordeza.emm.R
import com.lordeza.emm.viewmodels.UserViewModel

class ReactivationActivity : MyActivity() {

    lateinit var viewModel: UserViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reactivation)
        viewModel = ViewModelProviders.of(this).get(UserViewModel::class.java)

    }

    override fun onPause() {
        super.onPause()
        // stopSMSBroadcast does nothing when no receiver was registered.
        stopSMSBroadcast()
    }


}
