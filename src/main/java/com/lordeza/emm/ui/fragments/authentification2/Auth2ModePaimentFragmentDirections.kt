/*
 * Builds the navigation actions that the payment-mode screen can take, one leading to the webview
 * screen and one to the SMS screen.
 */
package com.lordeza.emm.ui.fragments.authentification2

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.lordeza.emm.R

/**
 * The private constructor leaves the companion functions as the only way to use it.
 */
class Auth2ModePaimentFragmentDirections private constructor() {
  companion object {
    fun actionAuth2ModePaimentFragmentToAuth2WebviewFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_auth2ModePaimentFragment_to_auth2WebviewFragment)

    fun actionAuth2ModePaimentFragmentToAuth2SMSNoGoldFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_auth2ModePaimentFragment_to_auth2SMSNoGoldFragment)
  }
}
