/*
 * Collects a phone number on an authentication screen, checks it against the length expected for
 * the stored country, and sends it with the stored token through an activity-scoped UserViewModel.
 * verifChamps runs on the Next button or keyboard Done, then swaps the button for a progress bar
 * before the request. The observer set up in initObserver swaps them back when resultAuthUser
 * emits. A failure shows its message in a Snackbar, while a success saves the returned token and
 * store into StorePreferences and navigates according to the returned action. Each handled result
 * is reset to null so it is not handled twice.
 */
package com.lordeza.emm.ui.fragments.authentification2

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.lordeza.emm.R
import com.lordeza.emm.models.StorePreferences
import com.lordeza.emm.models.WebServiceResult
import com.lordeza.emm.models.WebServiceResultAuthUser
import com.lordeza.emm.models.WebServiceResultFailure
import com.lordeza.emm.ui.activities.MyActivity
import com.lordeza.emm.ui.fragments.accueil.profil.BaseFragment
import com.lordeza.emm.viewmodels.UserViewModel
import kotlinx.android.synthetic.main.fragment_inscription_tel.view.*

class Auth2TelFragment : BaseFragment(), View.OnClickListener
{
    // Taken from the activity, so the same instance and its resultAuthUser outlive this fragment's
    // view.
    lateinit var viewModel: UserViewModel
    // Last number read by verifChamps; it is copied to the view model only once a successful
    // result arrives.
    var tel: String = ""
    // Required character count; it stays 0 for a country id other than 1, 2 or 3, so every
    // non-empty entry then fails the length check.
    var lengthNumTel: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        val v = inflater.inflate(R.layout.fragment_inscription_tel, container, false)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        (requireActivity() as MyActivity).setScreenAnalytics("Inscription téléphone")
        viewModel = ViewModelProviders.of(requireActivity()).get(UserViewModel::class.java)

        // Expected phone number length and dialing code depend on the selected country
        when (StorePreferences.country_id)
        {
            1 ->
            {
                lengthNumTel = 8
                requireView().txt_codePays.text = "+216"
                requireView().ic_pays.setImageResource(R.mipmap.ic_tunisia)
            }
            2 ->
            {
                lengthNumTel = 9
                requireView().txt_codePays.text = "+243"
                requireView().ic_pays.setImageResource(R.mipmap.ic_congo)
            }
            3 ->
            {
                lengthNumTel = 9
                requireView().txt_codePays.text = "+225"
                requireView().ic_pays.setImageResource(R.mipmap.ic_cote_divoire)
            }
        }

        // Runs after the country views are set, and is bound to viewLifecycleOwner so it stops
        // observing when the view is destroyed.
        initObserver()

        requireView().editTel.setOnEditorActionListener(object : TextView.OnEditorActionListener
        {
            override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean
            {
                return if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    // The keyboard Done action goes through the same click path, so validation
                    // always applies; the button is hidden while a request runs, and Done then
                    // sends nothing.
                    if (requireView().btnSuivant.visibility == View.VISIBLE) requireView().btnSuivant.performClick()
                    true
                }
                else
                {
                    false
                }
            }
        })

        requireView().btnSuivant.setOnClickListener(this)
    }

    fun initObserver()
    {
        // A value still held from earlier is delivered on registration, while null values, as set
        // after handling, are ignored.
        viewModel.resultAuthUser.observe(viewLifecycleOwner, object : Observer<WebServiceResult>
        {
            override fun onChanged(result: WebServiceResult?)
            {
                if (result != null)
                {
                    if (result is WebServiceResultFailure)
                    {
                        val progress = requireView().findViewById<ProgressBar>(R.id.progress)
                        progress.visibility = View.INVISIBLE

                        val button = requireView().findViewById<FloatingActionButton>(R.id.btnSuivant)
                        button.visibility = View.VISIBLE

                        Snackbar.make(requireView().findViewById<ScrollView>(R.id.content), result.msg!!, Snackbar.LENGTH_LONG).show()
                        // Clearing the value keeps a re-created view from showing the same error
                        // again.
                        viewModel.resultAuthUser.value = null
                    }
                    else if (result is WebServiceResultAuthUser)
                    {
                        val progress = requireView().findViewById<ProgressBar>(R.id.progress)
                        progress.visibility = View.INVISIBLE

                        val button = requireView().findViewById<FloatingActionButton>(R.id.btnSuivant)
                        button.visibility = View.VISIBLE

                        // The submitted number is kept on the shared view model together with the
                        // server action.
                        viewModel.tel = tel
                        viewModel.action = result.action

                        // The returned access token replaces the one sent with the request.
                        StorePreferences.token = result.token!!.access_token!!
                        StorePreferences.store_id = result.store!!.store_id.toString()
                        StorePreferences.store_name = result.store.store_name

                        // Only the exact action "verify-login" leads to SMS login; any other
                        // action, null included, opens subscriptions.
                        if (result.action.equals("verify-login"))
                        {
                            findNavController().navigate(Auth2TelFragmentDirections.actionAuth2TelFragmentToAuth2SMSLoginFragment())
                        }
                        else
                        {
                            findNavController().navigate(Auth2TelFragmentDirections.actionAuth2TelFragmentToAuth2SubscriptionsFragment())
                        }

                        // Reset after navigating, so coming back to this screen does not navigate
                        // again on the same result.
                        viewModel.resultAuthUser.value = null
                    }
                }
            }
        })
    }

    override fun onClick(v: View)
    {
        when (v.id)
        {
            R.id.btnSuivant -> verifChamps()
        }
    }

    // Empty input and wrong-length input each set an error on the field and focus it; only a
    // number of exactly lengthNumTel characters is sent. For example, with country 1 a 7-character
    // entry gets msgErreurTel and no request is made.
    private fun verifChamps()
    {
        tel = requireView().editTel.text.toString()

        if (tel.isEmpty())
        {
            requireView().editTel.error = getString(R.string.champs_obligatoire)
            requireView().editTel.requestFocus()
            return
        }
        else if (tel.length != lengthNumTel)
        {
            requireView().editTel.error = getString(R.string.msgErreurTel)
            requireView().editTel.requestFocus()
            return
        }
        else
        {
            val progress = requireView().findViewById<ProgressBar>(R.id.progress)
            progress.visibility = View.VISIBLE

            val button = requireView().findViewById<FloatingActionButton>(R.id.btnSuivant)
            button.visibility = View.INVISIBLE

            // The answer arrives through resultAuthUser and is handled in initObserver.
            viewModel.authUser(StorePreferences.token, tel)
        }
    }
}
