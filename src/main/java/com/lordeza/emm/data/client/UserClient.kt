/*
 * Wraps the UserRequests Retrofit interface so that callers pass a raw token and plain values.
 * Each method prefixes the token with "Bearer " and sets the accept header to "application/json",
 * then returns a Call that has not run yet; the caller must enqueue or execute it. Methods that
 * take a Context also add the value from MyActivity.phoneOS(context) as the client_phone_os
 * parameter. One shared UserClient comes from create(), which builds it on the first call and
 * returns the same object after that.
 */
package com.lordeza.emm.data.client

import android.content.Context

import com.lordeza.emm.data.requests.UserRequests
import com.lordeza.emm.models.AbonnementPayment
import com.lordeza.emm.models.AuthUserBody
import com.lordeza.emm.models.City
import com.lordeza.emm.models.DataResultWS
import com.lordeza.emm.models.DataResultWSNoData
import com.lordeza.emm.models.OoredooBody
import com.lordeza.emm.models.SendCodeBody
import com.lordeza.emm.models.SendSmsBody
import com.lordeza.emm.models.SmtBody
import com.lordeza.emm.models.User
import com.lordeza.emm.models.UserAbonnementBody
import com.lordeza.emm.models.UserBody
import com.lordeza.emm.ui.activities.MyActivity

import retrofit2.Call

class UserClient : Client() {
    /**
     * Built once per UserClient from the inherited retrofit instance. Retrofit creates the
     * implementation of every UserRequests endpoint from that interface's annotations.
     */
    var userRequests: UserRequests =
        retrofit.create(UserRequests::class.java)

    /**
     * Asks V3.0/auth-user about the given phone. For example, token "abc" goes out as the header
     * "Bearer abc".
     */
    fun authUser(token: String, tel: String): Call<DataResultWS<AuthUserBody?>> {
        return userRequests.authUser("Bearer $token", "application/json", tel)
    }
    /**
     * Sends the received code together with the device id and OS string to V3.0/verify-login, so
     * the server can link the login to this phone.
     */
    fun verifyLogin(
        token: String,
        tel: String,
        code: String,
        client_phone_id: String,
        context: Context
    ): Call<DataResultWS<UserBody?>> {
        return userRequests.verifyLogin(
            "Bearer $token",
            "application/json",
            tel,
            code,
            client_phone_id,
            MyActivity.phoneOS(context)
        )
    }
    /**
     * Registers the phone through V3.0/handle-register. The arguments are reordered to match the
     * interface: the OS string comes before abonnement_id, and the source is always the fixed
     * literal "emm".
     */
    fun handleRegister(
        token: String,
        tel: String,
         client_phone_id: String,
        abonnement_id: Int,
        context: Context
    ): Call<DataResultWS<UserBody?>> {
        return userRequests.handleRegister(
            "Bearer $token",
            "application/json",
            tel,client_phone_id,
            MyActivity.phoneOS(context),
            abonnement_id,
            "emm"
        )
    }
    /**
     * Sends only the code and abonnement_id, with no phone or device data. The user can only be
     * identified here through the bearer token.
     */
    fun verifySubscribe(
        token: String,
        code: String,
        abonnement_id: Int
    ): Call<DataResultWS<UserBody?>> {
        return userRequests.verifySubscribe(
            "Bearer $token",
            "application/json",
            code,
            abonnement_id
        )
    }
    /**
     * Uses the same V2.0/send-code endpoint as userLogin, but also sends tarif_id.
     */
    fun sendCode(token: String, tel: String, tarif_id: Int): Call<DataResultWS<SendCodeBody?>> {
        return userRequests.sendCode("Bearer $token", "application/json", tel, tarif_id)
    }
    /**
     * Confirms a code and attaches the device id, OS, abonnement_id and tarif_id in a single
     * request.
     */
    fun verifyCodeAuth(
        token: String,
        tel: String,
        code: String,
        client_phone_id: String,
        abonnement_id: Int,
        tarif_id: Int,
        context: Context
    ): Call<DataResultWS<UserBody?>> {
        return userRequests.verifyCodeAuth(
            "Bearer $token",
            "application/json",
            tel,
            code,
            client_phone_id,
            MyActivity.phoneOS(context),
            abonnement_id,
            tarif_id
        )
    }

    /**
     * Requests a code for the phone from V2.0/send-code, with no tarif_id.
     */
    fun userLogin(token: String, tel: String): Call<DataResultWS<SendSmsBody?>> {
        return userRequests.userLogin("Bearer $token", "application/json", tel)
    }

    /**
     * Second step after userLogin: sends the received code with the device id and OS to
     * V2.0/login.
     */
    fun userLoginConfirm(
        token: String,
        tel: String,
        code: String,
        client_phone_id: String,
        context: Context
    ): Call<DataResultWS<UserBody?>> {
        return userRequests.userLoginConfirm(
            "Bearer $token",
            "application/json",
            tel,
            code,
            client_phone_id,
            MyActivity.phoneOS(context)
        )
    }


    /**
     * The interface expects the source first, so the fixed "emm" is placed before the name fields,
     * ahead of this method's own parameter order.
     */
    fun userRegister(
        token: String,
        prenom: String,
        nom: String,
        tel: String,
        gender: String,
        age: Int,
        countryId: Int,
        client_phone_id: String,
        context: Context
    ): Call<DataResultWS<UserBody?>> {
        return userRequests.userRegister(
            "Bearer $token",
            "application/json",
            "emm",
            prenom,
            nom,
            tel,
            gender,
            age,
            countryId,
            client_phone_id,
            MyActivity.phoneOS(context)
        )
    }

    /**
     * Sends a PUT to V2.0/client with the new profile values. The response is typed as User, not
     * UserBody.
     */
    fun updateUser(
        auth: String,
        prenom: String,
        nom: String,
        gender: String,
        age: Int
    ): Call<DataResultWS<User?>> {
        return userRequests.updateClient("Bearer $auth", "application/json", prenom, nom, gender, age)
    }
    fun subscribe(token: String, tarif_id: Int): Call<DataResultWS<OoredooBody?>> {
        return userRequests.subscribe("Bearer $token", "application/json", tarif_id)
    }

    fun subscribeConfirm(
        token: String,
        abonnement_id: Int,
        tarif_id: Int,
        code: String?,
        recharge_card: String?
    ): Call<DataResultWS<SmtBody?>> {
        return userRequests.subscribeConfirm(
            "Bearer $token",
            "application/json",
            abonnement_id,
            tarif_id,
            code,
            recharge_card
        )
    }

    /**
     * The response type has no data payload. Callers can only check the returned status.
     */
    fun verifyCode(
        token: String,
        phone: String,
        code: String
    ): Call<DataResultWSNoData> {
        return userRequests.verifyCode("Bearer $token", "application/json", phone, code)
    }

    fun getClient(auth: String): Call<DataResultWS<UserAbonnementBody?>> {
        return userRequests.getClient("Bearer $auth", "application/json")
    }
    /**
     * Widens the typed Call to Call<Any?>, so callers receive the response body without the City
     * list type.
     */
    fun getCities(auth: String): Call<Any?> {
        return userRequests.getCities("Bearer $auth", "application/json") as Call<Any?>
    }
    fun loadSubscriptionPayments(
        auth: String,
        subscription: Int,
        country_id: Int
    ): Call<Any?> {
        // Puts subscription into the URL path and country_id into the query, then widens the
        // result to Call<Any?> the same way getCities does.
        return userRequests.loadSubscriptionPayments("Bearer $auth", "application/json",subscription, country_id) as Call<Any?>
    }
    companion object {
        @JvmStatic
        var instance: UserClient? = null
        /**
         * Creates the shared client only when instance is null. Because instance is a public var,
         * setting it to null makes the next call build a new client.
         */
        fun create(): UserClient {
            if (Companion.instance == null) {
                Companion.instance =
                    UserClient()
            }
            return instance as UserClient
        }
    }

}
