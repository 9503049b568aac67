/*
 * Inflates the fixed layout of the first onboarding page without attaching it, since the fragment
 * framework adds the returned view itself.
 */
package com.lordeza.emm.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.lordeza.emm.R

/**
 * First page of the onboarding pager.
 */
class DemarrageFirstFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_demarrage_first, container, false)
    }
}
