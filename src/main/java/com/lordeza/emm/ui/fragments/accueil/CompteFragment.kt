/*
 * Shows a two-page ViewPager whose pages come from ComptePagerAdapter, with the mes_infos and
 * historique buttons acting as tabs. A button click reaches onClick and sets the pager's current
 * item. A page change comes back through the page-change listener and flips which button is
 * selected, so both paths end with the same button highlighted. Every lookup goes through
 * requireView(), so these calls only work while the view exists.
 */
package com.lordeza.emm.ui.fragments.accueil

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.google.android.material.button.MaterialButton
import com.lordeza.emm.R
import com.lordeza.emm.ui.adapters.ComptePagerAdapter
import com.lordeza.emm.ui.fragments.accueil.profil.BaseFragment

class CompteFragment : BaseFragment() {
    internal lateinit var adapter: ComptePagerAdapter
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_compte,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Uses the child fragment manager so the page fragments belong to this fragment rather
        // than to the activity.
        adapter = ComptePagerAdapter(childFragmentManager)

        requireView().findViewById<ViewPager>(R.id.pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Page 1 highlights historique; any other index, including 0, highlights
                // mes_infos.
                if (position==1){
                    requireView().findViewById<MaterialButton>(R.id.historique).isSelected=true
                    requireView().findViewById<MaterialButton>(R.id.mes_infos).isSelected=false
                }
                else{
                    requireView().findViewById<MaterialButton>(R.id.mes_infos).isSelected=true
                    requireView().findViewById<MaterialButton>(R.id.historique).isSelected=false
                }
            }

        })
        requireView().findViewById<ViewPager>(R.id.pager).adapter=adapter
        requireView().findViewById<MaterialButton>(R.id.mes_infos).setOnClickListener(this)
        // Set by hand because the listener only reacts to page changes, not to the starting page.
        requireView().findViewById<MaterialButton>(R.id.mes_infos).isSelected=true
        requireView().findViewById<MaterialButton>(R.id.historique).setOnClickListener(this)

    }

    override fun onClick(view: View) {
        super.onClick(view)
        when(view.id){
            R.id.mes_infos->{
                requireView().findViewById<ViewPager>(R.id.pager).currentItem=0
            }
            R.id.historique->{
                requireView().findViewById<ViewPager>(R.id.pager).currentItem=1
            }
        }
    }
}
