package com.lordeza.emm.ui.adapters

import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Pages are the fragments added with addFragment, in order. Every page reports POSITION_NONE, so
 * after the list is cleared and refilled, notifyDataSetChanged rebuilds all pages from it.
 */
class PagerFragmentsAdapter(fm: FragmentManager) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val fragmentList: MutableList<Fragment> = mutableListOf()

    fun addFragment(fragment: Fragment) {
        fragmentList.add(fragment)
    }

    fun getFragmentList(): MutableList<Fragment> {
        return fragmentList
    }

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    override fun getCount(): Int {
        return fragmentList.size
    }

    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    /**
     * A recreated view rebuilds every page from fragmentList, which has already removed the pages
     * the saved state names, so that state is not restored.
     */
    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
    }
}
