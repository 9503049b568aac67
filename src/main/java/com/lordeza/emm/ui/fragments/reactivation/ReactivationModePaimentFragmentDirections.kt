/*
 * Builds the navigation actions that leave the payment method screen, each one wrapping a single
 * action id without arguments in an ActionOnlyNavDirections for NavController.navigate.
 */
package com.lordeza.emm.ui.fragments.reactivation

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.lordeza.emm.R

/**
 * The constructor is private, so callers use only the companion functions.
 */
class ReactivationModePaimentFragmentDirections private constructor() {
  companion object {
    fun actionReactivationModePaimentFragmentToReactivationSMSFragment():
        NavDirections = ActionOnlyNavDirections(R.id.action_reactivationModePaimentFragment_to_reactivationSMSFragment)

    fun actionReactivationModePaimentFragmentToReactivationWebviewFragment():
        NavDirections = ActionOnlyNavDirections(R.id.action_reactivationModePaimentFragment_to_reactivationWebviewFragment)
  }
}
