package com.lordeza.emm.ui.fragments.bottom_tab_conf

import java.util.Stack

/**
 * The tabs the user selected, in order; the top is the tab now shown.
 */
class FragmentHistory {

    private val stack = Stack<Int>()

    val isEmpty: Boolean
        get() = stack.isEmpty()

    fun push(entry: Int) {
        stack.push(entry)
    }

    /**
     * Drops the current tab and returns the one selected before it, which becomes the top.
     * Callers check that the history holds at least two entries.
     */
    fun popPrevious(): Int {
        stack.pop()
        return stack.peek()
    }

    fun getStackSize(): Int {
        return stack.size
    }

    fun emptyStack() {
        stack.clear()
    }
}
