/*
 * Supplies the argument-less navigation action from the subscription screen to the payment-mode
 * screen; the private constructor leaves the companion factory as the only entry point.
 */
package com.lordeza.emm.ui.fragments.reactivation

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lordeza.emm.R

class ReactivationSubscriptionsFragmentDirections private constructor() {
    companion object {
        fun actionReactivationSubscriptionsFragmentToReactivationModePaimentFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_reactivationSubscriptionsFragment_to_reactivationModePaimentFragment)
    }
}
