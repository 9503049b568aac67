/*
 * Gives the one navigation action from this screen to the payment-mode screen; it carries no
 * arguments.
 */
package com.lordeza.emm.ui.fragments.authentification2

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lordeza.emm.R

class Auth2InfosFragmentDirections private constructor() {
  companion object {
    fun actionInfos2FragmentToAuth2ModePaimentFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_infos2Fragment_to_auth2ModePaimentFragment)
  }
}
