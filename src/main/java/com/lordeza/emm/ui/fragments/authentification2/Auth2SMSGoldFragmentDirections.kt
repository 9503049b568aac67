/*
 * Supplies argument-free navigation directions for the single action leaving the SMS confirmation
 * screen, used after a successful verification.
 */
package com.lordeza.emm.ui.fragments.authentification2

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lordeza.emm.R

class Auth2SMSGoldFragmentDirections private constructor() {
  companion object {
    fun actionAuth2SMSGoldFragmentToInfos2Fragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_auth2SMSGoldFragment_to_infos2Fragment)
  }
}
