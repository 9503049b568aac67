package com.lordeza.emm.ui.fragments.bottom_tab_conf

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import java.util.Stack

/**
 * One stack of fragments per tab, shown in containerId. Only the top of the current stack is
 * attached; the others stay detached in the FragmentManager, so they keep their state and come
 * back when their tab or their place in the stack is shown again. Each change is committed at
 * once, so the shown fragment is always the last one of FragmentManager.fragments.
 */
class FragNavController private constructor(builder: Builder) {

    private val fragmentManager: FragmentManager = builder.fragmentManager
    private val containerId: Int = builder.containerId
    private val rootFragmentListener: RootFragmentListener? = builder.rootFragmentListener
    private val transactionListener: TransactionListener? = builder.transactionListener
    private val fragmentStacks: List<Stack<Fragment>> = List(builder.numberOfTabs) { Stack<Fragment>() }

    var currentStackIndex: Int = 0
        private set

    val currentStack: Stack<Fragment>?
        get() = fragmentStacks.getOrNull(currentStackIndex)

    val currentFrag: Fragment?
        get() = currentStack?.lastOrNull()

    val isRootFragment: Boolean
        get() = (currentStack?.size ?: 0) <= 1

    init {
        if (builder.savedInstanceState != null) {
            currentStackIndex = builder.savedInstanceState.getInt(EXTRA_CURRENT_STACK_INDEX, 0)
            // The stacks are not restored: the fragments the FragmentManager brought back are
            // removed and each tab starts again from its root.
            val transaction = fragmentManager.beginTransaction()
            for (fragment in fragmentManager.fragments) {
                if (fragment.id == containerId) transaction.remove(fragment)
            }
            transaction.commitNow()
        }
    }

    /**
     * Shows the top of stack index, creating its root fragment the first time.
     */
    fun switchTab(index: Int) {
        val shown = currentFrag
        if (index == currentStackIndex && shown != null) {
            transactionListener?.onTabTransaction(shown, index)
            return
        }
        val transaction = fragmentManager.beginTransaction()
        if (shown != null) transaction.detach(shown)
        currentStackIndex = index
        val stack = fragmentStacks[index]
        val fragment: Fragment
        if (stack.isEmpty()) {
            fragment = rootFragmentListener!!.getRootFragment(index)!!
            stack.push(fragment)
            transaction.add(containerId, fragment)
        } else {
            fragment = stack.peek()
            transaction.attach(fragment)
        }
        transaction.commitNow()
        transactionListener?.onTabTransaction(fragment, index)
    }

    fun pushFragment(fragment: Fragment?) {
        if (fragment == null) return
        val transaction = fragmentManager.beginTransaction()
        currentFrag?.let { transaction.detach(it) }
        transaction.add(containerId, fragment)
        transaction.commitNow()
        currentStack!!.push(fragment)
        transactionListener?.onFragmentTransaction(fragment, TransactionType.PUSH)
    }

    /**
     * Removes the top of the current stack and shows the one below. The root is never popped.
     */
    fun popFragment() {
        val stack = currentStack!!
        if (stack.size <= 1) return
        val transaction = fragmentManager.beginTransaction()
        transaction.remove(stack.pop())
        val fragment = stack.peek()
        transaction.attach(fragment)
        transaction.commitNow()
        transactionListener?.onFragmentTransaction(fragment, TransactionType.POP)
    }

    /**
     * Pops the current stack down to its root.
     */
    fun clearStack() {
        val stack = currentStack!!
        if (stack.size <= 1) return
        val transaction = fragmentManager.beginTransaction()
        while (stack.size > 1) {
            transaction.remove(stack.pop())
        }
        val fragment = stack.peek()
        transaction.attach(fragment)
        transaction.commitNow()
        transactionListener?.onFragmentTransaction(fragment, TransactionType.POP)
    }

    fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(EXTRA_CURRENT_STACK_INDEX, currentStackIndex)
    }

    interface RootFragmentListener {
        fun getRootFragment(index: Int): Fragment?
    }

    interface TransactionListener {
        fun onTabTransaction(fragment: Fragment?, index: Int)
        fun onFragmentTransaction(fragment: Fragment, transactionType: TransactionType)
    }

    enum class TransactionType {
        PUSH,
        POP
    }

    class Builder(
        val savedInstanceState: Bundle?,
        val fragmentManager: FragmentManager,
        val containerId: Int
    ) {
        var rootFragmentListener: RootFragmentListener? = null
        var numberOfTabs: Int = 0
        var transactionListener: TransactionListener? = null

        fun rootFragmentListener(rootFragmentListener: RootFragmentListener, numberOfTabs: Int): Builder {
            this.rootFragmentListener = rootFragmentListener
            this.numberOfTabs = numberOfTabs
            return this
        }

        fun transactionListener(transactionListener: TransactionListener): Builder {
            this.transactionListener = transactionListener
            return this
        }

        fun build(): FragNavController {
            return FragNavController(this)
        }
    }

    companion object {
        private const val EXTRA_CURRENT_STACK_INDEX = "FragNavController:currentStackIndex"

        fun newBuilder(savedInstanceState: Bundle?, fm: FragmentManager, containerId: Int): Builder {
            return Builder(savedInstanceState, fm, containerId)
        }
    }
}
