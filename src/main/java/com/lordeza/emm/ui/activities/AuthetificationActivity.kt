/*
 * Shows the authentication layout, obtains a UserViewModel scoped to this activity through
 * ViewModelProviders, and calls stopSMSBroadcast in onPause, each time the screen leaves the
 * foreground.
 */
package com.lordeza.emm.ui.activities

import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.lordeza.emm.R
import com.lordeza.emm.viewmodels.UserViewModel

class AuthetificationActivity : MyActivity() {
    lateinit var viewModel: UserViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentification)
        viewModel = ViewModelProviders.of(this).get(UserViewModel::class.java)

    }

    override fun onPause() {
        super.onPause()
        stopSMSBroadcast()
    }

}
