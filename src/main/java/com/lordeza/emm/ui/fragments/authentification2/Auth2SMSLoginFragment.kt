/*
 * Collects a four-digit SMS code and sends it, with the stored phone number, through the
 * UserViewModel, which is scoped to the activity. The code can be typed into the OTP field or
 * filled in when the activity's SMS listener calls onOTPReceived. The Next button, the Done key
 * and a completed OTP entry all lead to finishTyping. The resend button calls authUser and runs a
 * 30-second countdown on its own label. Two LiveData observers handle the replies and reset each
 * handled value to null, so the same result is not handled twice.
 */
package com.lordeza.emm.ui.fragments.authentification2

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController

import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.lordeza.emm.R
import com.lordeza.emm.models.StorePreferences
import com.lordeza.emm.models.WebServiceResult
import com.lordeza.emm.models.WebServiceResultAuthUser
import com.lordeza.emm.models.WebServiceResultFailure
import com.lordeza.emm.models.WebServiceResultSuccessClient
import com.lordeza.emm.receiver.MySMSBroadcastReceiver
import com.lordeza.emm.ui.activities.AccueilActivity
import com.lordeza.emm.ui.activities.MyActivity
import com.lordeza.emm.ui.fragments.accueil.profil.BaseFragment
import com.lordeza.emm.viewmodels.UserViewModel
import com.mukesh.OnOtpCompletionListener
import com.mukesh.OtpView

class Auth2SMSLoginFragment : BaseFragment(), View.OnClickListener, MySMSBroadcastReceiver.OTPReceiveListener {


    lateinit var viewModel: UserViewModel
    /**
     * Set to false on the first view creation. Any later onViewCreated on this same instance pops
     * the screen instead of adding listeners and observers a second time.
     */
    var first = true
    /**
     * Seconds shown on the resend label. Each tick lowers it, starting from 31, so the first tick
     * shows 30. onFinish sets it back to 31.
     */
    var temps=31
    /**
     * The latest OTP text, written by the text watcher and by the completion listener.
     * finishTyping sends it only when it has exactly 4 characters.
     */
    var otpCode = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_inscription_sms, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (requireActivity() as MyActivity).setScreenAnalytics("Inscription validation sms")
        requireView().findViewById<TextView>(R.id.txtTitre)
                .setText(R.string.entrer_le_code_re_u_par_nsms_pour_confirmer_nvotre_connection)

        if (first) {
            first = false
            // The ViewModel is scoped to the activity, so userToken, userCreated and goToApp set
            // here are still there for the next screen in the same activity.
            viewModel = ViewModelProviders.of(requireActivity()).get(UserViewModel::class.java)
            initObserver()

            requireView().findViewById<OtpView>(R.id.otpView)
                    .setOtpCompletionListener(object : OnOtpCompletionListener {
                        // A completed entry is sent at once through the Next button's click
                        // handler, which is finishTyping.
                        override fun onOtpCompleted(s: String?) {
                            Log.d("onOtpCompleted=>", s!!)
                            otpCode = s
                            requireView().findViewById<FloatingActionButton>(R.id.btnSuivant).performClick()
                        }
                    })

            requireView().findViewById<OtpView>(R.id.otpView).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                // Any edit clears the red line color and the error text left by a rejected code.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    otpCode = s.toString()
                    requireView().findViewById<OtpView>(R.id.otpView).setLineColor(ContextCompat.getColor(requireContext(), R.color.purple2_transparent))
                    requireView().findViewById<TextView>(R.id.txtErreur).visibility = View.INVISIBLE
                }

            })


            requireView().findViewById<OtpView>(R.id.otpView).setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(view: TextView?, i: Int, event: KeyEvent?): Boolean {


                    if (i == EditorInfo.IME_ACTION_DONE) {
                        // Hidden while a request runs, so Done sends nothing then.
                        if (requireView().findViewById<FloatingActionButton>(R.id.btnSuivant).visibility == View.VISIBLE)
                            requireView().findViewById<FloatingActionButton>(R.id.btnSuivant).performClick()
                        // Done is consumed even when the button is hidden and nothing is sent.
                        return true
                    }
                    return false
                }
            })

            // Both buttons go through onClick, which picks the action by view id.
            requireView().findViewById<FloatingActionButton>(R.id.btnSuivant).setOnClickListener(this)
            requireView().findViewById<MaterialButton>(R.id.renvoyer_btn).setOnClickListener(this)
            (requireActivity() as MyActivity).startSMSBroadcast(this)
        } else {
            // Reached only when the view is created again after the first time, so the screen
            // leaves the back stack.
            findNavController().popBackStack()
        }

    }


    /**
     * Stops the SMS listener, then puts the code into the field. setText fires the text watcher,
     * which updates otpCode. Any exception is only printed, such as requireView throwing once the
     * view is gone.
     */
    override fun onOTPReceived(otp: String) {

        try {
            (requireActivity() as MyActivity).stopSMSBroadcast()
            requireView().findViewById<OtpView>(R.id.otpView).setText(otp)
            Log.e("OTP Received", otp)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * A timeout is only logged, and the user can still type the code.
     */
    override fun onOTPTimeOut() {

        Log.e("OTP Received", "SMS retriever API Timeout")
    }


    fun initObserver() {
        // On any reply, the progress bar is hidden and Next is shown again. A failure shows its
        // message in a snackbar. A success either goes on to the info screen or ends the login.
        viewModel.resultVerifyLogin.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                if (it is WebServiceResultFailure) {
                    requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
                    requireView().findViewById<FloatingActionButton>(R.id.btnSuivant).visibility = View.VISIBLE
                    Snackbar.make(requireView().findViewById<ScrollView>(R.id.content), it.msg!!, Snackbar.LENGTH_LONG).show()
                    viewModel.resultVerifyLogin.value = null
                } else if (it is WebServiceResultSuccessClient) {
                    requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
                    requireView().findViewById<FloatingActionButton>(R.id.btnSuivant).visibility = View.VISIBLE
                    // The action counts as absent when it is null, empty or the literal text
                    // "null".
                    if (it.action!=null && !it.action.isEmpty() && it.action!="null") {
                        //Rediriger vers le renseignement des informations
                        viewModel.userToken = it.token!!
                        viewModel.userCreated = it.user!!
                        viewModel.goToApp=true
                        findNavController().navigate(Auth2SMSLoginFragmentDirections.actionAuth2SMSLoginFragmentToInfos2Fragment())
                    } else {
                        // With no action the login is complete: the user is saved and this
                        // activity is replaced by AccueilActivity.
                        MyActivity.saveUserToPreferences(it.token!!, it.user!!)
                        val intent = Intent(requireContext(), AccueilActivity::class.java)
                        startActivity(intent)
                        requireActivity().finish()
                    }
                    viewModel.resultVerifyLogin.value = null
                }
            }
        })

        // Handles the reply to the resend's authUser call. A success stores the access token and
        // the store id and name, so the next verifyLogin sends the new StorePreferences.token.
        viewModel.resultAuthUser.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                if (it is WebServiceResultFailure) {
                    Snackbar.make(requireView().findViewById<ScrollView>(R.id.content), it.msg!!, Snackbar.LENGTH_LONG).show()
                    viewModel.resultAuthUser.value = null
                } else if (it is WebServiceResultAuthUser) {
                    StorePreferences.token = it.token!!.access_token!!
                    StorePreferences.store_id = it.store!!.store_id.toString()
                    StorePreferences.store_name = it.store.store_name
                    viewModel.resultAuthUser.value = null
                }
            }

        })
    }

    fun finishTyping() {
        Log.e("regId", MyActivity.fireBaseToken)
        (requireActivity() as MyActivity).hideKeyboard()

        // For example, "123" gives a snackbar and a red line and sends nothing. "1234" shows the
        // progress bar and hides Next until an observer restores it, then sends the code.
        if(otpCode.length==4) {
            requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
            requireView().findViewById<FloatingActionButton>(R.id.btnSuivant).visibility = View.INVISIBLE
            viewModel.otpReceived = otpCode
            viewModel.verifyLogin(StorePreferences.token, viewModel.tel, otpCode, MyActivity.fireBaseToken)
        }else{
            Snackbar.make(requireView().findViewById<ScrollView>(R.id.content), getString(R.string.msgErrorSaisirSMS), Snackbar.LENGTH_LONG).show()
            requireView().findViewById<OtpView>(R.id.otpView).setLineColor(ContextCompat.getColor(requireContext(), R.color.red))
        }
    }

    fun reenvoyerSms() {
        val labelbtn=requireView().findViewById<MaterialButton>(R.id.renvoyer_btn).text
        // A resend starts only when the label shows the idle text. While the countdown shows
        // "Renvoyer(Ns)", taps do nothing, so there is at most one resend every 30 seconds.
        if(labelbtn=="Renvoyer le code") {
            viewModel.authUser(StorePreferences.token, viewModel.tel)
            viewModel.renvoyerCode = true
            object : CountDownTimer(30000, 1000) {
                override fun onTick(milsecRemain: Long) {
                    // The timer can outlive the view, so updates are skipped once the button can
                    // no longer be found.
                    if (view?.findViewById<MaterialButton>(R.id.renvoyer_btn) != null) {
                        temps-=1
                        requireView().findViewById<MaterialButton>(R.id.renvoyer_btn).text = "Renvoyer(" + temps + "s)"
                    }
                }

                override fun onFinish() {
                    Log.e("onFinish","onFinish")
                    if (view?.findViewById<MaterialButton>(R.id.renvoyer_btn) != null) {
                        requireView().findViewById<MaterialButton>(R.id.renvoyer_btn).text = "Renvoyer le code"
                        temps=31
                    }
                }
            }.start()
        }

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnSuivant -> {
                finishTyping()
            }

            R.id.renvoyer_btn -> reenvoyerSms()
        }
    }
}
