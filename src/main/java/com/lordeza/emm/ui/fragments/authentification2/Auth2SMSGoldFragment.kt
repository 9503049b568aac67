/*
 * Drives the SMS code confirmation step. The user types or receives a four-character code, which
 * is sent to the activity-scoped UserViewModel together with its stored user token and chosen
 * subscription. The code field's completion, the keyboard Done key and the next button all go
 * through finishTyping. That method shows a progress bar and hides the button until the
 * verifySubscribe result arrives through an observed LiveData. A success stores the returned user
 * and navigates on, and each handled result is reset to null. The resend button calls authUser
 * again and counts down 30 seconds before it can resend, and that call's token and store data are
 * saved to StorePreferences.
 */
package com.lordeza.emm.ui.fragments.authentification2

import android.os.CountDownTimer
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ProgressBar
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
import com.lordeza.emm.ui.activities.MyActivity
import com.lordeza.emm.ui.fragments.accueil.profil.BaseFragment
import com.lordeza.emm.viewmodels.UserViewModel
import com.mukesh.OnOtpCompletionListener
import com.mukesh.OtpView

class Auth2SMSGoldFragment : BaseFragment(), View.OnClickListener , MySMSBroadcastReceiver.OTPReceiveListener {
    /**
     * Set to false the first time the view is created; any later view creation for this instance
     * pops the screen instead of wiring the listeners again.
     */
    var first = true
    /**
     * Seconds shown on the resend button; it starts at 31 so the first tick shows 30, and it goes
     * back to 31 when the countdown finishes.
     */
    var temps=31
    /**
     * Latest text of the code field; finishTyping only submits it when it has exactly 4
     * characters.
     */
    var otpCode: String=""

    lateinit var viewModel: UserViewModel
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_inscription_sms, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as MyActivity).setScreenAnalytics("Inscription validation sms")

        requireView().findViewById<TextView>(R.id.txtTitre).setText(R.string.entrer_le_code_re_u_par_nsms_pour_confirmer_nvotre_inscription)
        if (first) {
            first = false
            // Scoped to the activity, so userToken, tel and subscriptionSelected set on earlier
            // screens are readable here.
            viewModel = ViewModelProviders.of(requireActivity()).get(UserViewModel::class.java)
            initObserver()
            requireView().findViewById<OtpView>(R.id.otpView).setOtpCompletionListener(object :OnOtpCompletionListener{
                override fun onOtpCompleted(otp: String?) {
                    Log.d("onOtpCompleted=>",otp!!)
                    otpCode=otp

                    // A completed code presses the next button, so it passes through the same
                    // length check and request as a manual tap.
                    requireView().findViewById<FloatingActionButton>(R.id.btnSuivant).performClick()
                }
            })
            requireView().findViewById<OtpView>(R.id.otpView).addTextChangedListener(object :TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    otpCode=s.toString()


                    // Any edit undoes the red underline and error text left by a failed length
                    // check.
                    requireView().findViewById<OtpView>(R.id.otpView).setLineColor(ContextCompat.getColor(requireContext(),R.color.purple2_transparent))
                    requireView().findViewById<TextView>(R.id.txtErreur).visibility= View.INVISIBLE

                }

                override fun afterTextChanged(s: Editable?) {
                }


            })
            requireView().findViewById<OtpView>(R.id.otpView).setOnEditorActionListener { _, actionId, _ ->
                if (actionId== EditorInfo.IME_ACTION_DONE){
                    // Hidden while a request runs, so Done sends nothing then.
                    if (requireView().findViewById<FloatingActionButton>(R.id.btnSuivant).visibility == View.VISIBLE)
                        requireView().findViewById<FloatingActionButton>(R.id.btnSuivant).performClick()
                    true
                }
                else false
            }

            requireView().findViewById<FloatingActionButton>(R.id.btnSuivant).setOnClickListener(this)
            requireView().findViewById<MaterialButton>(R.id.renvoyer_btn).setOnClickListener(this)
            (requireActivity() as MyActivity).startSMSBroadcast(this)
        } else {
            // Leaving the screen here avoids registering observers and listeners twice on the same
            // instance.
            findNavController().popBackStack()
        }

    }
    /**
     * Stops the SMS listener and writes the code into the field; the text watcher then updates
     * otpCode and the completion listener may submit it. requireView throws when no view exists,
     * and that exception is only logged.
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

    override fun onOTPTimeOut() {
        Log.e("OTP Received", "SMS retriever API Timeout")
    }
    fun initObserver() {

        // On failure the button comes back and the server message is shown; on success the user is
        // stored, goToApp is set and the next screen opens.
        viewModel.resultVerifySubscribe.observe(viewLifecycleOwner, object : Observer<WebServiceResult> {
            override fun onChanged(result: WebServiceResult?) {
                if (result != null) {
                    if (result is WebServiceResultFailure) {
                        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
                        requireView().findViewById<FloatingActionButton>(R.id.btnSuivant).visibility = View.VISIBLE

                        Snackbar.make(requireView().findViewById(R.id.content), result.msg!!, Snackbar.LENGTH_LONG).show()
                        // Cleared so the activity-scoped LiveData does not deliver the same result
                        // again when this screen observes it later.
                        viewModel.resultVerifySubscribe.value = null

                    } else if (result is WebServiceResultSuccessClient) {
                        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
                        requireView().findViewById<FloatingActionButton>(R.id.btnSuivant).visibility = View.VISIBLE

                        viewModel.userCreated = result.user
                        // Example: client_subscribed 0 gives false, and any other value such as 1
                        // gives true.
                        viewModel.goToApp = if (viewModel.userCreated!!.client_subscribed==0) false else true

                        Log.e("resultVerifySubscribe", "tyguhjikl")
                        findNavController().navigate(
                            Auth2SMSGoldFragmentDirections.actionAuth2SMSGoldFragmentToInfos2Fragment()
                        )
                        viewModel.resultVerifySubscribe.value = null
                    }
                }
            }
        })
        // Result of the resend request: a success saves the returned access token and store id and
        // name for later requests.
        viewModel.resultAuthUser.observe(viewLifecycleOwner, object : Observer<WebServiceResult> {
            override fun onChanged(result: WebServiceResult?) {
                if (result != null) {
                    if (result is WebServiceResultFailure) {
                        Snackbar.make(requireView().findViewById(R.id.content), result.msg!!, Snackbar.LENGTH_LONG).show()
                        viewModel.resultAuthUser.value = null
                    } else if (result is WebServiceResultAuthUser) {
                        StorePreferences.token = result.token!!.access_token!!
                        StorePreferences.store_id = result.store!!.store_id.toString()
                        StorePreferences.store_name= result.store.store_name

                        viewModel.resultAuthUser.value = null
                    }
                }
            }
        })

    }


    fun finishTyping() {
        (requireActivity() as MyActivity).hideKeyboard()
        // Example: "12" shows the error snackbar and turns the line red; "1234" hides the button
        // and sends the request.
        if (otpCode.length == 4) {
            requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
            requireView().findViewById<FloatingActionButton>(R.id.btnSuivant).visibility = View.INVISIBLE
            // Kept on the shared view model so later screens can read the submitted code.
            viewModel.otpReceived = otpCode

            viewModel.verifySubscribe(
                viewModel.userToken,
                otpCode,
                viewModel.subscriptionSelected
            )

        } else {
            Snackbar.make(
                requireView().findViewById(R.id.content),
                getString(R.string.msgErrorSaisirSMS),
                Snackbar.LENGTH_LONG
            ).show()
            requireView().findViewById<OtpView>(R.id.otpView).setLineColor(ContextCompat.getColor(requireContext(), R.color.red))
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            (R.id.btnSuivant) -> {
                finishTyping()
            }
            (R.id.renvoyer_btn)->{
                reenvoyerSms()

            }
        }
    }

    fun reenvoyerSms(){

        // During the countdown the label reads "Renvoyer(Ns)", so taps do nothing until onFinish
        // restores this exact text.
        if(requireView().findViewById<MaterialButton>(R.id.renvoyer_btn).text=="Renvoyer le code") {
            viewModel.authUser(StorePreferences.token, viewModel.tel)
            viewModel.renvoyerCode=true
            // Countdown shown on the button before the code can be resent again
            object :CountDownTimer(30000, 1000){
                override fun onTick(millisUntilFinished: Long) {
                    // The timer keeps running after the view is destroyed, so each tick first
                    // checks that the button still exists.
                    if (view?.findViewById<MaterialButton>(R.id.renvoyer_btn)!=null) {
                        temps--
                        requireView().findViewById<MaterialButton>(R.id.renvoyer_btn).text="Renvoyer($temps"+"s)"

                    }

                }

                override fun onFinish() {
                    Log.e("onFinish","onFinish")
                    // Only resets the label and counter while the view exists; if the view is
                    // gone, temps keeps its last value.
                    if (view?.findViewById<MaterialButton>(R.id.renvoyer_btn)!=null) {

                        requireView().findViewById<MaterialButton>(R.id.renvoyer_btn).text="Renvoyer le code"
                        temps=31
                    }
                }


            }.start()


        }
    }

}
