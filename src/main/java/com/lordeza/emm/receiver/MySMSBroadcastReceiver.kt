/*
 * Listens for SMS Retriever broadcasts and forwards either a four-digit code or a timeout to a
 * registered OTPReceiveListener. initOTPListener must be called before a message arrives, or codes
 * and timeouts are dropped without notice. Other actions and status codes are ignored.
 */
package com.lordeza.emm.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

import java.util.regex.Pattern

class MySMSBroadcastReceiver : BroadcastReceiver() {

    /**
     * Only one listener is held, and each call to initOTPListener replaces the previous one.
     */
    private var otpReceiver: OTPReceiveListener? = null

    fun initOTPListener(receiver: OTPReceiveListener) {
        this.otpReceiver = receiver
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
            val extras = intent.extras
            // extras!! throws if the broadcast carries no extras.
            val status = extras!![SmsRetriever.EXTRA_STATUS] as Status

            when (status.getStatusCode()) {
                CommonStatusCodes.SUCCESS -> {
                    //Get SMS message contents
                    val message = extras[SmsRetriever.EXTRA_SMS_MESSAGE] as String
                    Log.e("ok","otp received")
                    // Extract the one-time code from the message and hand it to the listener.
                    if (otpReceiver != null) {
                        // The first run of four digits wins: "Code 123456" yields "1234", and "Ref
                        // 98, code 4821" yields "4821". A message with no four-digit run gives no
                        // callback.
                        val pattern = Pattern.compile("[0-9]{4}")
                        val match = pattern.toRegex().find(message)

                        if (match != null) {
                            otpReceiver!!.onOTPReceived(match.value)
                        }
                    }
                }

                // On a timeout the listener is called back without any code.
                CommonStatusCodes.TIMEOUT -> {
                    // Waiting for SMS timed out
                    if (otpReceiver != null) {
                        otpReceiver!!.onOTPTimeOut()
                    }
                }
            }
        }

    }


    interface OTPReceiveListener {

        fun onOTPReceived(otp: String)

        fun onOTPTimeOut()
    }


}
