/*
 * Builds the argument-free navigation actions from the SMS screen to the gift card screen and to
 * the web view screen.
 */
package com.lordeza.emm.ui.fragments.authentification2

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.lordeza.emm.R

/**
 * The private constructor leaves the companion functions as the only way to use this class.
 */
class Auth2SMSNoGoldFragmentDirections private constructor() {
  companion object {
    fun actionAuth2SMSNoGoldFragmentToAuth2CarteCadeauFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_auth2SMSNoGoldFragment_to_auth2CarteCadeauFragment)

    fun actionAuth2SMSNoGoldFragmentToAuth2WebviewFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_auth2SMSNoGoldFragment_to_auth2WebviewFragment)
  }
}
