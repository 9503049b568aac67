/*
 * Confirms a reactivation with a 4-digit SMS code that is either typed or filled in by the SMS
 * receiver through onOTPReceived. Filling otpView triggers the completion listener, which clicks
 * btnSuivant and reaches finishTyping. finishTyping sends the code either to verifyCode or to
 * subscribeConfirm, depending on the selected payment module. Results come back through two
 * LiveData fields on the activity-scoped UserViewModel. Their observers restore the button, then
 * navigate or show a Snackbar, and reset the value to null. The resend button calls subscribe
 * again and starts a 30-second countdown shown on its label.
 */
package com.lordeza.emm.ui.fragments.reactivation

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController

import com.google.android.material.snackbar.Snackbar
import com.lordeza.emm.R
import com.lordeza.emm.models.UserPreferences
import com.lordeza.emm.models.WebServiceResult
import com.lordeza.emm.models.WebServiceResultFailure
import com.lordeza.emm.models.WebServiceResultSuccess
import com.lordeza.emm.receiver.MySMSBroadcastReceiver
import com.lordeza.emm.ui.activities.MyActivity
import com.lordeza.emm.ui.fragments.accueil.profil.BaseFragment
import com.lordeza.emm.viewmodels.UserViewModel
import com.mukesh.OnOtpCompletionListener

import kotlinx.android.synthetic.main.fragment_inscription_sms.*

class ReactivationSMSFragment: BaseFragment(), View.OnClickListener,
    MySMSBroadcastReceiver.OTPReceiveListener  {
    // Obtained with the activity as scope, so it is shared with other screens of that activity;
    // paimentSelected is only read here and must be non-null before submitting.
    lateinit var viewModel: UserViewModel
    // Kept current by both the text watcher and the completion listener; finishTyping accepts it
    // only at exactly 4 characters.
    var otpCode: String = ""
    // This field outlives the view, so a second onViewCreated on the same fragment instance pops
    // the back stack instead of wiring listeners and observers again.
    var first = true
    // Starts at 31 because onTick decrements before displaying, so the first tick shows
    // "Renvoyer(30s)".
    var temps = 31

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_inscription_sms, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as MyActivity).setScreenAnalytics("Inscription validation sms")

        txtTitre.setText(R.string.entrer_le_code_re_u_par_nsms_pour_confirmer_nvotre_abonnement)

        if (first) {
            first = false
            viewModel = ViewModelProviders.of(requireActivity()).get(UserViewModel::class.java)
            initObserver()
            // When every digit is entered, submission happens automatically by simulating a click
            // on btnSuivant.
            otpView.setOtpCompletionListener(object : OnOtpCompletionListener {
                override fun onOtpCompleted(s: String?) {
                    Log.d("onOtpCompleted=>", s)
                    // Throws if the library reports a null code.
                    otpCode = s!!
                    btnSuivant.performClick()
                }

            } )
            // Any edit clears a previous error state by resetting the line colour and hiding
            // txtErreur.
            otpView.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    otpCode=s.toString()
                    otpView.lineColor = ContextCompat.getColor(requireContext(), R.color.purple2_transparent)
                    txtErreur.visibility = View.INVISIBLE
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }
                override fun afterTextChanged(s: Editable?) {
                }
            })
            // Returning true consumes the Done action; other actions fall through to default
            // handling.
            otpView.setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Hidden while a request runs, so Done sends nothing then.
                    if (btnSuivant.visibility == View.VISIBLE) btnSuivant.performClick()
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }
            // Both buttons route to onClick, which dispatches on the view id.
            btnSuivant.setOnClickListener(this)
            renvoyer_btn.setOnClickListener(this)
            (requireActivity() as MyActivity).startSMSBroadcast(this)
        }else
            findNavController().popBackStack()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnSuivant -> {
                finishTyping()
            }
            R.id.renvoyer_btn -> {
                reenvoyerSms()
            }
        }
    }
    //recuperer le code automatiquement
    override fun  onOTPReceived(otp: String) {
        // requireActivity throws if the fragment is detached when the SMS arrives, hence the
        // catch. setText fires the text watcher and, for a full code, the completion listener,
        // which submits.
        try{
            (requireActivity() as MyActivity).stopSMSBroadcast()
            otpView.setText(otp)
            Log.e("OTP Received", otp)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    // Only logs, so the user must then type the code.
    override fun onOTPTimeOut() {
        Log.e("OTP Received", "SMS retriever API Timeout")
    }

    fun initObserver(){
        // Null values are skipped by let, which is how the reset at the end of each branch
        // silences repeat deliveries.
        viewModel.resultSubscribeConfirm.observe(viewLifecycleOwner, Observer<WebServiceResult> { result ->
            result?.let {
                progress.visibility = View.GONE
                btnSuivant.visibility = View.VISIBLE

                when (result) {
                    is WebServiceResultSuccess -> {
                        // For "SMT_Tunisie" the success message is stored as the SMT payment URL
                        // and the Ooredoo URL is cleared before opening the webview. Any other
                        // module closes the activity.
                        if(viewModel.paimentSelected!!.country_payments_methods_module.equals("SMT_Tunisie")){
                            viewModel.urlPaimentOoredoo =""
                            viewModel.urlPaimentSmt = result.msg!!
                            findNavController().navigate(ReactivationSMSFragmentDirections.actionReactivationSMSFragmentToReactivationWebviewFragment())
                        }else{
                            requireActivity().finish()
                        }
                        viewModel.resultSubscribeConfirm.value = null
                    }
                    is WebServiceResultFailure -> {
                        Log.e("Failure", result.msg!!)
                        Snackbar.make(content, result.msg, Snackbar.LENGTH_LONG).show()
                        viewModel.resultSubscribeConfirm.value = null
                    }
                }
            }
        })

        // This result arrives only from the "Tn_carte_recharge" path of finishTyping.
        viewModel.resultVerifyCode.observe(viewLifecycleOwner, Observer<WebServiceResult> { result ->
            result?.let {
                progress.visibility = View.GONE
                btnSuivant.visibility = View.VISIBLE

                when (result) {
                    is WebServiceResultSuccess -> {
                        findNavController().navigate(ReactivationSMSFragmentDirections.actionReactivationSMSFragmentToReactivationCarteCadeauFragment())
                        viewModel.resultVerifyCode.value=null
                    }
                    is WebServiceResultFailure -> {
                        Log.e("Failure", result.msg!!)
                        Snackbar.make(content, result.msg, Snackbar.LENGTH_LONG).show()
                        viewModel.resultVerifyCode.value=null
                    }
                }
            }
        })
    }

    fun finishTyping() {
        (requireActivity() as MyActivity).hideKeyboard()
        // For example, "123" fails this check, shows msgErrorSaisirSMS and turns the line red
        // without calling the view model.
        if(otpCode.length==4){
            progress.visibility = View.VISIBLE
            // The hidden button also blocks the Done action until an observer makes it visible
            // again.
            btnSuivant.visibility = View.INVISIBLE
            viewModel.otpReceived = otpCode

                // Card-recharge payments verify the code against the stored phone number. All
                // other modules confirm the subscription with the tariff id and the code.
                if(viewModel.paimentSelected!!.country_payments_methods_module.equals("Tn_carte_recharge")){
                    viewModel.verifyCode(UserPreferences.token,UserPreferences.client_telephone,viewModel.otpReceived)
                }else{
                    viewModel.subscribeConfirm(UserPreferences.token,viewModel.subscriptionSelected,viewModel.paimentSelected!!
                        .abonnement_tarifs_id,otpCode,null)
                }
           }
        else{
            Snackbar.make(content, getString(R.string.msgErrorSaisirSMS), Snackbar.LENGTH_LONG).show()
            otpView.lineColor = ContextCompat.getColor(requireContext(), R.color.red)
        }
    }

    fun reenvoyerSms() {
        // The label differs from this literal while the countdown runs, so taps during those 30
        // seconds do nothing.
        if(renvoyer_btn.text=="Renvoyer le code") {
            viewModel.subscribe(UserPreferences.token, viewModel.paimentSelected!!.abonnement_tarifs_id)
            viewModel.renvoyerCode = true

            // Runs for 30000 ms with a tick every 1000 ms.
            object : CountDownTimer(30000, 1000) {
                override fun onTick(milsecRemain: Long) {
                    // The synthetic view reference can be null once the view is destroyed while
                    // the timer is still running.
                    if(renvoyer_btn != null) {
                        temps = temps - 1
                        renvoyer_btn.text = "Renvoyer(" + temps + "s)"
                    }
                }
                override fun onFinish() {
                    Log.e("onFinish", "onFinish")
                    if (renvoyer_btn != null){
                        renvoyer_btn.text = "Renvoyer le code"
                        // Restores the starting value so the next resend counts down from 30
                        // again.
                        temps = 31
                    }
                }
            }.start()
        }
    }
}
