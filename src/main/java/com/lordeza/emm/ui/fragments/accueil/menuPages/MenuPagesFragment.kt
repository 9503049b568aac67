/*
 * Shows one drawer page: the position argument picks an entry of the activity-scoped
 * AccueilViewModel's drawerPages, whose title fills the header and whose HTML content is rendered
 * in a WebView.
 */
package com.lordeza.emm.ui.fragments.accueil.menuPages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.lordeza.emm.R
import com.lordeza.emm.ui.activities.MyActivity
import com.lordeza.emm.ui.fragments.accueil.profil.BaseFragment
import com.lordeza.emm.viewmodels.AccueilViewModel

class MenuPagesFragment : BaseFragment() {

    lateinit var viewModel: AccueilViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_menu_pages, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // drawerPages must already hold an entry at the given position; an index past its end
        // throws.
        viewModel = ViewModelProviders.of(requireActivity()).get(AccueilViewModel::class.java)

        // Index into the activity-scoped drawerPages list. getInt gives 0 when the key is absent,
        // and requireArguments() throws if no arguments were set.
        val pos = requireArguments().getInt("position")

        (requireActivity() as MyActivity).setScreenAnalytics(viewModel.drawerPages[pos].pages_slug)

        requireView().findViewById<TextView>(R.id.header).text = viewModel.drawerPages[pos].pages_titre
        // The content is passed as an HTML string in UTF-8 with a null base URL and a null history
        // URL.
        requireView().findViewById<WebView>(R.id.webViewContent).loadDataWithBaseURL(null, viewModel.drawerPages[pos].pages_content, "text/html", "utf-8", null)
    }

}
