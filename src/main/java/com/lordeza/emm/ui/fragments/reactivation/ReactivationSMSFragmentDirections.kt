/*
 * Builds the navigation actions that leave the reactivation SMS screen. Each factory wraps a fixed
 * action id in ActionOnlyNavDirections and carries no arguments.
 */
package com.lordeza.emm.ui.fragments.reactivation

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.lordeza.emm.R

class ReactivationSMSFragmentDirections private constructor() {
    companion object {
        fun actionReactivationSMSFragmentToReactivationWebviewFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_reactivationSMSFragment_to_reactivationWebviewFragment)

        fun actionReactivationSMSFragmentToReactivationCarteCadeauFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_reactivationSMSFragment_to_reactivationCarteCadeauFragment)
    }
}
