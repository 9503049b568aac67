/*
 * The fragment takes a four-digit SMS code and sends it through the UserViewModel it shares with
 * the activity. The code is either typed into the OTP view or filled in by the SMS receiver that
 * the host activity starts. The payment module picks the request: "Tn_carte_recharge" calls
 * verifyCode, and any other module calls subscribeConfirm. Two LiveData observers show the button
 * again, show failures in a Snackbar, reset the result to null and navigate on success. Setup runs
 * only on the first onViewCreated, and any later view creation pops the back stack.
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
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController

import com.google.android.material.snackbar.Snackbar
import com.lordeza.emm.R
import com.lordeza.emm.models.WebServiceResult
import com.lordeza.emm.models.WebServiceResultFailure
import com.lordeza.emm.models.WebServiceResultSuccess
import com.lordeza.emm.receiver.MySMSBroadcastReceiver
import com.lordeza.emm.ui.activities.AccueilActivity
import com.lordeza.emm.ui.activities.MyActivity
import com.lordeza.emm.ui.fragments.accueil.profil.BaseFragment
import com.lordeza.emm.viewmodels.UserViewModel

import kotlinx.android.synthetic.main.fragment_inscription_sms.view.*

class Auth2SMSNoGoldFragment : BaseFragment(),View.OnClickListener,
    MySMSBroadcastReceiver.OTPReceiveListener{

    // Scoped to the activity, so userToken, tel and paimentSelected, which earlier screens set,
    // can be read here.
    lateinit var viewModel: UserViewModel
    // After the first setup this is false, so a recreated view pops this fragment instead of
    // adding a second set of listeners and observers.
    var first : Boolean = true
    // The countdown label's seconds start at 31 because each tick decrements before display, so
    // the first tick shows "Renvoyer(30s)".
    var temps = 31
    // Each text change and the completion listener update this, and finishTyping submits it only
    // when it has exactly 4 characters.
    var otpCode : String = ""
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_inscription_sms, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as MyActivity).setScreenAnalytics("Inscription validation sms")
        requireView().txtTitre.setText(R.string.entrer_le_code_re_u_par_nsms_pour_confirmer_nvotre_inscription)
        if(first){
            first = false
            viewModel = ViewModelProviders.of(requireActivity()).get(UserViewModel::class.java)
            // The observers are bound to viewLifecycleOwner, so they can only be registered once
            // the view exists, which is why this happens here.
            initObserver()
            // A completed code submits itself through the button's click, which goes through
            // onClick to finishTyping.
            requireView().otpView.setOtpCompletionListener { otp ->
                Log.d("onOtpCompleted=>", otp)
                otpCode = otp
                requireView().btnSuivant.performClick()
            }

            // Any edit removes the red line that finishTyping sets for a short code and hides the
            // error text.
            requireView().otpView.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    otpCode = s.toString()
                    requireView().otpView.setLineColor(ContextCompat.getColor(requireContext(), R.color.purple2_transparent))
                    requireView().txtErreur.visibility = View.INVISIBLE
                }
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }
            })
            requireView().otpView.setOnEditorActionListener(object: TextView.OnEditorActionListener{
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    var handled = false
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // Hidden while a request runs, so Done sends nothing then.
                        if (requireView().btnSuivant.visibility == View.VISIBLE) requireView().btnSuivant.performClick()
                        handled = true
                    }
                    return handled
                }

            })
            requireView().btnSuivant.setOnClickListener(this)
            requireView().renvoyer_btn.setOnClickListener(this)
            (requireActivity() as MyActivity).startSMSBroadcast(this)
        }else{
            findNavController().popBackStack()
        }
    }

    // The receiver is stopped before the code is written into the OTP view, and that text change
    // updates otpCode through the watcher. If the fragment has no view, requireView throws, and
    // the exception is only logged.
    override fun onOTPReceived(otp: String) {
        try {
            (requireActivity() as MyActivity).stopSMSBroadcast()
            requireView().otpView.setText(otp)
            Log.e("OTP Received",otp)

        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    // A timeout is only logged, so the user can still type the code by hand.
    override fun onOTPTimeOut() {
        Log.e("OTP Received","SMS retriever API Timeout")
    }

    fun initObserver(){
        // The result is reset to null after it is handled, and the null check then skips that
        // value.
        viewModel.resultSubscribeConfirm.observe(viewLifecycleOwner, object : Observer<WebServiceResult> {
            override fun onChanged(t: WebServiceResult?) {
                if(t != null){
                    if(t is WebServiceResultFailure){
                        requireView().progress.visibility = View.INVISIBLE
                        requireView().btnSuivant.visibility = View.VISIBLE
                        Snackbar.make(requireView().content, t.msg!!, Snackbar.LENGTH_LONG).show()
                        viewModel.resultSubscribeConfirm.value = null
                    }else{
                        if(t is WebServiceResultSuccess){
                            requireView().progress.visibility = View.INVISIBLE
                            requireView().btnSuivant.visibility = View.VISIBLE
                            viewModel.resultSubscribeConfirm.value = null
                            var paiement = viewModel.paimentSelected!!
                            // For "SMT_Tunisie" the success message is kept as the SMT payment URL
                            // for the web view screen. For any other module the user is saved to
                            // preferences and AccueilActivity replaces this activity.
                            if (paiement.country_payments_methods_module.equals("SMT_Tunisie")){
                                viewModel.urlPaimentOoredoo = ""
                                viewModel.urlPaimentSmt = t.msg!!
                                findNavController().navigate(Auth2SMSNoGoldFragmentDirections.actionAuth2SMSNoGoldFragmentToAuth2WebviewFragment())
                            }else{
                                var token = viewModel.userToken
                                var user = viewModel.userCreated!!
                                MyActivity.saveUserToPreferences(token,user)
                                var intent = Intent(requireContext(),AccueilActivity::class.java)
                                startActivity(intent)
                                // Finishing the activity stops back navigation from returning to
                                // the registration flow.
                                requireActivity().finish()
                            }
                            viewModel.resultSubscribeConfirm.value = null
                        }
                    }
                }
            }
        })
        // The progress and button state is restored before the result type is checked, so it is
        // restored on failure and on success.
        viewModel.resultVerifyCode.observe(viewLifecycleOwner, object : Observer<WebServiceResult> {
            override fun onChanged(t: WebServiceResult?) {
                if(t != null){
                    requireView().progress.visibility = View.INVISIBLE
                    requireView().btnSuivant.visibility = View.VISIBLE
                    if(t is WebServiceResultFailure){
                        Log.e("Failure",t.msg!!)
                        Snackbar.make(requireView().content, t.msg, Snackbar.LENGTH_LONG).show()
                        viewModel.resultVerifyCode.value = null
                    }else{
                        if (t is WebServiceResultSuccess){
                            // A verified recharge-card code leads to the gift card screen.
                            findNavController().navigate(Auth2SMSNoGoldFragmentDirections.actionAuth2SMSNoGoldFragmentToAuth2CarteCadeauFragment())
                            viewModel.resultVerifyCode.value = null
                        }
                    }
                }
            }
        })
    }

    fun finishTyping(){
        (requireActivity() as MyActivity).hideKeyboard()
        // Only a code of exactly 4 characters is sent. For example, "123" shows the Snackbar and
        // turns the line red.
        if(otpCode.length == 4){
            requireView().progress.visibility = View.VISIBLE
            // The button stays hidden until an observer gets a result, and the Done handler also
            // checks this.
            requireView().btnSuivant.visibility = View.INVISIBLE
            viewModel.otpReceived = otpCode
            var paiement = viewModel.paimentSelected!!
            if (paiement.country_payments_methods_module.equals("Tn_carte_recharge")){
                viewModel.verifyCode(viewModel.userToken,viewModel.tel,viewModel.otpReceived)
            }else{
                // otpCode and viewModel.otpReceived hold the same value at this point.
                viewModel.subscribeConfirm(viewModel.userToken,viewModel.subscriptionSelected,viewModel.paimentSelected!!.abonnement_tarifs_id,otpCode,null)
            }
        }else{
            Snackbar.make(requireView().content,getString(R.string.msgErrorSaisirSMS),Snackbar.LENGTH_LONG).show()
            requireView().otpView.setLineColor(ContextCompat.getColor(requireContext(), R.color.red))
        }
    }

    fun reenvoyerSms(){
        // The label is compared with its idle text, so clicks during the countdown, when it reads
        // "Renvoyer(…s)", do nothing.
        if( requireView().renvoyer_btn.text == "Renvoyer le code"){
            // Calling subscribe again asks for a new code, and renvoyerCode records that this is a
            // resend.
            viewModel.subscribe(viewModel.userToken,viewModel.paimentSelected!!.abonnement_tarifs_id)
            viewModel.renvoyerCode = true
            object : CountDownTimer(30000, 1000) {
                override fun onTick(milsecRemain: Long) {
                    // The timer may outlive the fragment's view
                    if(view?.renvoyer_btn != null){
                        temps -= 1
                        requireView().renvoyer_btn.text = "Renvoyer(${temps}s)"
                    }
                }
                /**
                 * This restores the idle label so the button can resend again, and it resets temps
                 * for the next countdown.
                 */
                override fun onFinish() {
                    Log.e("onFinish","onFinish")
                    if(view?.renvoyer_btn != null){
                        requireView().renvoyer_btn.text = "Renvoyer le code"
                        temps = 31
                    }
                }
            }.start()
        }
    }
    // The button and the resend link share this listener, which is routed by view id.
    override fun onClick(v: View) {
        when(v.id){
            R.id.btnSuivant -> finishTyping()
            R.id.renvoyer_btn -> reenvoyerSms()
        }
    }


}
