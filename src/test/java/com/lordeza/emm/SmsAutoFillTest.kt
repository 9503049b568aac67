/*
 * Checks the SMS Retriever path on the login code screen. A broadcast with SMS_RETRIEVED_ACTION
 * stands in for Play services, and a certificate set on the package gives AppSignatureHelper a
 * hash to put in the message. A message without a code must leave the field empty, and one with
 * the code must fill it and sign in.
 */
package com.lordeza.emm

import android.content.Intent
import android.content.pm.Signature
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.lordeza.emm.receiver.AppSignatureHelper
import com.mukesh.OtpView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SmsAutoFillTest {
    @After fun tearDown() = TestHost.stop()

    @Test
    fun retrievedSmsFillsTheCodeAndSubmitsIt() {
        val stub = TestHost.start()!!
        TestHost.storeLogin()
        val a = Auth.open()
        Auth.phone(a, "22123456")
        Auth.waitScreen(a, R.id.auth2SMSLoginFragment)

        // The host's part: the app's signing certificate, and Play services handing over the SMS.
        shadowOf(a.packageManager).getInternalMutablePackageInfo(a.packageName).signatures = arrayOf(Signature("3082010a0282010100c0ffee"))
        val hash = AppSignatureHelper(a).getAppSignatures().single()
        // SMS Retriever hashes are 11 characters, and exactly one signature gives exactly one
        // hash.
        assertEquals(11, hash.length)
        fun sms(text: String) = a.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
            .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, text))

        // The hash alone, with no code, must leave the OTP field empty.
        sms("<#> Bienvenue au club $hash")
        TestHost.idle()
        assertEquals("", a.findViewById<OtpView>(R.id.otpView).text.toString())

        val code = stub.lastCode("22123456")!!
        // The code, then the hash on the next line, signs in with nothing typed.
        sms("<#> Votre code de connexion : $code\n$hash")
        Auth.waitHome(a)
        assertEquals(code, a.findViewById<OtpView>(R.id.otpView).text.toString())
    }
}
