/*
 * Builds the navigation actions that lead out of the subscription screen. Each factory wraps one
 * action id from the navigation graph in ActionOnlyNavDirections, with no arguments, ready for
 * findNavController().navigate.
 */
package com.lordeza.emm.ui.fragments.authentification2

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lordeza.emm.R

class Auth2SubscriptionsFragmentDirections private constructor() {
  companion object {
    fun actionAuth2SubscriptionsFragmentToAuth2SMSGoldFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_auth2SubscriptionsFragment_to_auth2SMSGoldFragment)

    fun actionAuth2SubscriptionsFragmentToInfos2Fragment(): NavDirections = ActionOnlyNavDirections(R.id.action_auth2SubscriptionsFragment_to_infos2Fragment)

    fun actionAuth2SubscriptionsFragmentToAuth2WebviewFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_auth2SubscriptionsFragment_to_auth2WebviewFragment)
  }
}
