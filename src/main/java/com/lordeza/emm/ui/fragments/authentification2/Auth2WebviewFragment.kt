package com.lordeza.emm.ui.fragments.authentification2

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.lordeza.emm.R
import com.lordeza.emm.ui.activities.AccueilActivity
import com.lordeza.emm.ui.activities.MyActivity
import com.lordeza.emm.ui.activities.ReactivationActivity
import com.lordeza.emm.viewmodels.UserViewModel

/**
 * Payment page of the operator (urlPaimentOoredoo) or of SMT (urlPaimentSmt). The page itself
 * reports nothing: the payment is known when the push of type "2" sets paimentReceived.
 * Used by both the sign-up graph and the reactivation graph.
 */
class Auth2WebviewFragment : Fragment() {

    companion object {
        val paimentReceived = MutableLiveData<Boolean>()
    }

    lateinit var viewModel: UserViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_webview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(requireActivity()).get(UserViewModel::class.java)

        val progress = requireView().findViewById<ProgressBar>(R.id.progress)
        val webView = requireView().findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        // Links open inside this view; the progress bar goes once a page has loaded.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                progress.visibility = View.GONE
            }
        }
        webView.loadUrl(if (viewModel.urlPaimentOoredoo.isNotEmpty()) viewModel.urlPaimentOoredoo else viewModel.urlPaimentSmt)

        initObserver()
    }

    fun initObserver() {
        paimentReceived.observe(viewLifecycleOwner, Observer { received ->
            if (received == true) {
                // Reset first, so this payment is not taken again by a later page.
                paimentReceived.value = false
                paiementTermine()
            }
        })
    }

    /**
     * Reactivation: the activity ends. Sign-up from the subscriptions screen: the profile form
     * comes next and then leads home. Sign-up after the profile form: the user is saved and goes
     * home.
     */
    fun paiementTermine() {
        if (requireActivity() is ReactivationActivity) {
            requireActivity().finish()
        } else if (findNavController().previousBackStackEntry?.destination?.id == R.id.auth2SubscriptionsFragment) {
            viewModel.goToApp = true
            findNavController().navigate(Auth2WebviewFragmentDirections.actionAuth2WebviewFragmentToInfos2Fragment())
        } else {
            MyActivity.saveUserToPreferences(viewModel.userToken, viewModel.userCreated!!)
            startActivity(Intent(requireContext(), AccueilActivity::class.java))
            requireActivity().finish()
        }
    }
}
