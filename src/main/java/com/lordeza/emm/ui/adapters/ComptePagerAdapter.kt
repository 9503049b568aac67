/*
 * Shows the account screen's two fixed pages in a view pager. The FragmentPagerAdapter base keeps
 * the fragments it has created and resumes only the page on screen.
 */
package com.lordeza.emm.ui.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.lordeza.emm.ui.fragments.accueil.profil.HistoriqueFragment
import com.lordeza.emm.ui.fragments.accueil.profil.MesInfosFragment

/**
 * The two pages of the account screen: 0 is "Mes infos", 1 is "Historique".
 */
class ComptePagerAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        // Any position other than 1 falls back to MesInfosFragment.
        return if (position == 1) HistoriqueFragment() else MesInfosFragment()
    }

    override fun getCount(): Int {
        return 2
    }
}
