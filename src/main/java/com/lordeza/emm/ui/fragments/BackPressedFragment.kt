/*
 * Declares one back-press hook that returns a Boolean to its caller.
 */
package com.lordeza.emm.ui.fragments

interface BackPressedFragment {
    fun onBackPressed(): Boolean
}
