/*
 * Holds the phone screen's two navigation actions, one to SMS login and one to subscriptions, each
 * an argument-free NavDirections built from its action id.
 */
package com.lordeza.emm.ui.fragments.authentification2

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lordeza.emm.R

class Auth2TelFragmentDirections private constructor() {
    companion object {
        fun actionAuth2TelFragmentToAuth2SMSLoginFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_auth2TelFragment_to_auth2SMSLoginFragment)

        fun actionAuth2TelFragmentToAuth2SubscriptionsFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_auth2TelFragment_to_auth2SubscriptionsFragment)
    }
}
