/*
 * Declares the user account endpoints as Retrofit methods: login by SMS code, registration,
 * subscription request and confirmation, profile read and update, cities, and payments for a
 * subscription. Each method takes the Authorization and accept headers and sends its inputs as URL
 * query parameters, even for POST and PUT, so no request body is built. The paths mix V2.0 and
 * V3.0. Two methods share V2.0/send-code and differ only in whether tarif_id is sent.
 */
package com.lordeza.emm.data.requests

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

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface UserRequests {

    /**
     * First login step: sends only the phone to V2.0/send-code.
     */
    @POST("V2.0/send-code")
    fun userLogin(
        @Header("Authorization") auth: String,
        @Header("accept") accept: String,
        @Query("phone") tel: String
    )
            : Call<DataResultWS<SendSmsBody?>>


    /**
     * Completes the V2.0 login with the code, the device id and the OS string.
     */
    @POST("V2.0/login")
    fun userLoginConfirm(
        @Header("Authorization") auth: String,
        @Header("accept") accept: String,
        @Query("phone") tel: String,
        @Query("code") code: String,
        @Query("client_phone_id") client_phone_id: String,
        @Query("client_phone_os") client_phone_os: String
    )
            : Call<DataResultWS<UserBody?>>

    /**
     * V3.0 counterpart of userLoginConfirm. It sends the same four query values.
     */
    @POST("V3.0/verify-login")
    fun verifyLogin(
        @Header("Authorization") auth: String,
        @Header("accept") accept: String,
        @Query("phone") phone: String,
        @Query("code") code: String,
        @Query("client_phone_id") client_phone_id: String,
        @Query("client_phone_os") client_phone_os: String
    )
            : Call<DataResultWS<UserBody?>>

    /**
     * Sends only the phone to V3.0/auth-user. The result is an AuthUserBody.
     */
    @POST("V3.0/auth-user")
    fun authUser(
        @Header("Authorization") auth: String,
        @Header("accept") accept: String,
        @Query("phone") tel: String
    )
            : Call<DataResultWS<AuthUserBody?>>


    /**
     * Creates an account from the source, names, phone, gender, age, country id and device data.
     */
    @POST("V2.0/signup")
    fun userRegister(
        @Header("Authorization") auth: String,
        @Header("accept") accept: String,
        @Query("source") source: String,
        @Query("client_prenom") client_prenom: String,
        @Query("client_nom") client_nom: String,
        @Query("client_telephone") client_telephone: String,
        @Query("client_gender") client_gender: String,
        @Query("client_age") client_age: Int,
        @Query("country_id") country_id:Int,
        @Query("client_phone_id") client_phone_id: String,
        @Query("client_phone_os") client_phone_os: String
    )
            : Call<DataResultWS<UserBody?>>

    /**
     * Registration at V3.0. It needs abonnement_id and source, but takes no code and no names.
     */
    @POST("V3.0/handle-register")
    fun handleRegister(
        @Header("Authorization") auth: String,
        @Header("accept") accept: String,
        @Query("phone") phone: String,
        @Query("client_phone_id") client_phone_id: String,
        @Query("client_phone_os") client_phone_os: String,
        @Query("abonnement_id") abonnement_id:Int,
        @Query("source") source: String,
        )
            : Call<DataResultWS<UserBody?>>


    /**
     * Checks a phone and code pair. The response has no data payload.
     */
    @POST("V2.0/verify-code")
    fun verifyCode(
        @Header("Authorization") auth: String,
        @Header("accept") accept: String,
        @Query("phone") phone: String,
        @Query("code") code: String
    ): Call<DataResultWSNoData>
    /**
     * Checks a code and sends the device data, abonnement_id and tarif_id in the same request.
     */
    @POST("V2.0/verify-code-auth")
    fun verifyCodeAuth(
        @Header("Authorization") auth: String,
        @Header("accept") accept: String,
        @Query("phone") tel: String,
        @Query("code") code: String,
        @Query("client_phone_id") client_phone_id: String,
        @Query("client_phone_os") client_phone_os: String,
        @Query("abonnement_id") abonnement_id: Int,
        @Query("tarif_id") tarif_id: Int
    ): Call<DataResultWS<UserBody?>>
    /**
     * Identifies the user only through the Authorization header. Just the code and abonnement_id
     * are sent.
     */
    @POST("V3.0/verify-subscribe")
    fun verifySubscribe(
        @Header("Authorization") auth: String,
        @Header("accept") accept: String,
        @Query("code") code: String,
        @Query("abonnement_id") abonnement_id: Int,
    ): Call<DataResultWS<UserBody?>>
        /* get client Data from api request*/
    @GET("V2.0/client")
    fun getClient(
        @Header("Authorization") auth: String,
        @Header("accept") accept: String
    ): Call<DataResultWS<UserAbonnementBody?>>

    /**
     * Sends a PUT to the same V2.0/client path that getClient reads with GET.
     */
    @PUT("V2.0/client")
    fun updateClient(
        @Header("Authorization") auth: String,
        @Header("accept") accept: String,
        @Query("client_prenom") prenom: String,
        @Query("client_nom") nom: String,
        @Query("client_gender") gender: String,
        @Query("client_age") age: Int
    ): Call<DataResultWS<User?>>


    /**
     * Returns the list of cities wrapped in DataResultWS.
     */
    @GET("V2.0/cities")
    fun getCities(
        @Header("Authorization") auth: String,
        @Header("accept") accept: String
    ):Call<DataResultWS<List<City>>>

    /**
     * Same path as userLogin, with tarif_id added.
     */
    @POST("V2.0/send-code")
    fun sendCode(
        @Header("Authorization") auth: String,
        @Header("accept") accept: String,
        @Query("phone") tel: String,
        @Query("tarif_id") tarif_id: Int
    )
            : Call<DataResultWS<SendCodeBody?>>

    /**
     * Sends a tarif_id to V2.0/request-subscribe.
     */
    @POST("V2.0/request-subscribe")
    fun subscribe(
        @Header("Authorization") auth: String,
        @Header("accept") accept: String,
        @Query("tarif_id") tarif_id: Int
    )
            : Call<DataResultWS<OoredooBody?>>

    /**
     * Retrofit omits code and recharge_card when they are null, so either one can be sent alone.
     */
    @POST("V2.0/confirm-subscribe")
    fun subscribeConfirm(
        @Header("Authorization") auth: String,
        @Header("accept") accept: String,
        @Query("abonnement_id") abonnement_id: Int,
        @Query("tarif_id") tarif_id: Int,
        @Query("code") code: String?,
        @Query("recharge_card") recharge_card: String?
    ): Call<DataResultWS<SmtBody?>>

    /**
     * Puts subscription into the {subscription} path segment, so subscription 3 becomes
     * V2.0/subscription-payments/3, then adds country_id to the query.
     */
    @GET("V2.0/subscription-payments/{subscription}")
    fun loadSubscriptionPayments(
        @Header("Authorization") auth: String,
        @Header("accept") accept: String,
        @Path("subscription") subscription: Int,
        @Query("country_id") country_id: Int
    ):Call<DataResultWS<List<AbonnementPayment>>>

}
