/*
 * Provides the single navigation action, with no arguments, from the SMS login screen to the info
 * screen.
 */
package com.lordeza.emm.ui.fragments.authentification2

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.lordeza.emm.R

class Auth2SMSLoginFragmentDirections private constructor() {
  companion object {
    fun actionAuth2SMSLoginFragmentToInfos2Fragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_auth2SMSLoginFragment_to_infos2Fragment)
  }
}
