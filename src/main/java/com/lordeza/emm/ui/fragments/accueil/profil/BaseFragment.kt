/*
 * Base fragment that, when attached, keeps the host as its FragmentNavigation only if the host
 * implements that interface, leaving it null otherwise, and handles clicks that subclasses
 * override.
 */
package com.lordeza.emm.ui.fragments.accueil.profil

import android.content.Context
import android.view.View

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment(), View.OnClickListener {

    var mFragmentNavigation: FragmentNavigation? = null

    interface FragmentNavigation {
        fun pushFragment(fragment: Fragment)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentNavigation) {
            mFragmentNavigation = context
        }
    }

    override fun onClick(view: View) {
        when(view.id){
        }
    }
}
