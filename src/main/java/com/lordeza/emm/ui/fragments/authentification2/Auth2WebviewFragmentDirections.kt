/*
 * Holds the webview screen's single argument-free navigation action, leading to the infos screen.
 */
package com.lordeza.emm.ui.fragments.authentification2

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lordeza.emm.R

class Auth2WebviewFragmentDirections private constructor() {
    companion object {
        fun actionAuth2WebviewFragmentToInfos2Fragment(): NavDirections = ActionOnlyNavDirections(R.id.action_auth2WebviewFragment_to_infos2Fragment)
    }
}
