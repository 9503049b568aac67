/*
 * Wraps the user, login, registration, subscription and lookup endpoints of UserClient so that
 * each call's outcome lands in a LiveData the UI can observe. Each public method builds a client
 * with UserClient.create(), enqueues one asynchronous call, and in the callback turns the response
 * into a WebServiceResult subtype written to that method's own field. All callbacks follow one
 * order: a 401 is routed to MyActivity.unauthorizedObserver and stops there; otherwise the body,
 * or the error body parsed through ErrorUtils.retrofit, is judged by its status and message; a
 * missing or unreadable payload or a transport failure becomes a failure carrying
 * R.string.msgErreur, with three methods departing from that last rule. Nothing is returned to
 * callers, so results are only seen by observing the fields.
 */
package com.lordeza.emm.repositories

import android.app.Application
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.lordeza.emm.R
import com.lordeza.emm.data.client.UserClient
import com.lordeza.emm.models.AbonnementPayment
import com.lordeza.emm.models.AuthUserBody
import com.lordeza.emm.models.City
import com.lordeza.emm.models.DataResultWS
import com.lordeza.emm.models.DataResultWSNoData
import com.lordeza.emm.models.ErrorUtils
import com.lordeza.emm.models.LoadListSuccess
import com.lordeza.emm.models.OoredooBody
import com.lordeza.emm.models.SendCodeBody
import com.lordeza.emm.models.SendSmsBody
import com.lordeza.emm.models.SmtBody
import com.lordeza.emm.models.User
import com.lordeza.emm.models.UserAbonnementBody
import com.lordeza.emm.models.UserBody
import com.lordeza.emm.models.WebServiceAnuthorized
import com.lordeza.emm.models.WebServiceResult
import com.lordeza.emm.models.WebServiceResultAuthUser
import com.lordeza.emm.models.WebServiceResultFailure
import com.lordeza.emm.models.WebServiceResultFailureAbonnement
import com.lordeza.emm.models.WebServiceResultSendCode
import com.lordeza.emm.models.WebServiceResultSuccess
import com.lordeza.emm.models.WebServiceResultSuccessAuth
import com.lordeza.emm.models.WebServiceResultSuccessClient
import com.lordeza.emm.ui.activities.MyActivity

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response

/**
 * The application is used in two ways: reading R.string.msgErreur for generic failures, and
 * passing its applicationContext to UserClient in verifyLogin, handleRegister, verifyCodeAuth,
 * userLoginConfirm and userRegister. Holding the Application rather than an Activity means a
 * pending callback does not keep a screen alive.
 */
class UserRepositories(val application: Application) {

    /**
     * Each field has exactly one writer in this class, the method of the matching name. Every
     * write uses value, which LiveData allows only on the main thread, so these callbacks depend
     * on being delivered there, which is Retrofit's default on Android. The fields are var and a
     * callback reads the field when the response arrives, so replacing a field while a call is in
     * flight sends the result to the new LiveData only. LiveData keeps its last value, so an
     * observer attached later still receives the previous outcome, stale failures included.
     */
    var resultAuthUser = MutableLiveData<WebServiceResult>()
    var resultVerifyLogin = MutableLiveData<WebServiceResult>()
    var resultVerifySubscribe = MutableLiveData<WebServiceResult>()
    var resultHandleRegister = MutableLiveData<WebServiceResult>()
    /**
     * Every failure written here is a WebServiceResultFailureAbonnement, never a plain
     * WebServiceResultFailure, so an observer can always read its boolean flag on failure.
     */
    var resultUserLogin = MutableLiveData<WebServiceResult>()
    /**
     * Holds WebServiceResultSendCode, carrying the server's operator and action, or a failure.
     */
    var resultSendCode = MutableLiveData<WebServiceResult>()
    /**
     * Holds WebServiceResultSuccessAuth, whose access token may be null, unlike the client results
     * in the neighbouring fields.
     */
    var resultVerifyCodeAuth = MutableLiveData<WebServiceResult>()
    var resultUserLoginConfirm = MutableLiveData<WebServiceResult>()
    var resultUserRegister = MutableLiveData<WebServiceResult>()
    var resultUserRegisterConfirm = MutableLiveData<WebServiceResult>()
    /**
     * On success this holds LoadListSuccess wrapping the single User returned by updateUser, not a
     * list.
     */
    var resultUpdateUser = MutableLiveData<WebServiceResult>()
    var resultSubscribe = MutableLiveData<WebServiceResult>()
    var resultSubscribeConfirm = MutableLiveData<WebServiceResult>()
    var resultVerifyCode = MutableLiveData<WebServiceResult>()
    /**
     * On success this holds LoadListSuccess wrapping the UserAbonnementBody returned by getClient,
     * possibly null.
     */
    var resultGetClient = MutableLiveData<WebServiceResult>()
    /**
     * On success this holds LoadListSuccess with a freshly built list of City, under a fixed
     * message text rather than the server's.
     */
    var resultCities = MutableLiveData<WebServiceResult>()
    /**
     * On success this holds LoadListSuccess with a freshly built list of AbonnementPayment, under
     * a fixed message text rather than the server's.
     */
    var resultPayments = MutableLiveData<WebServiceResult>()


    //auth
    fun authUser(token: String, tel: String)

    {
        // The call is enqueued, not executed, so authUser returns at once and the result comes
        // later in the callback. Each call starts its own request; when two overlap, the one
        // answering last decides resultAuthUser's final value, whatever order they were sent in.
        // The same holds for every method below.
        UserClient.create().authUser(token, tel)
                .enqueue(object : Callback<DataResultWS<AuthUserBody?>?> {
                    // onResponse runs for any HTTP answer, successful or not; only transport
                    // errors and failures of the main converter reach onFailure.
                    override fun onResponse(call: Call<DataResultWS<AuthUserBody?>?>, response: Response<DataResultWS<AuthUserBody?>?>) {
                        // The 401 check comes before anything else and ends the callback.
                        // MyActivity.unauthorizedObserver receives WebServiceAnuthorized and
                        // resultAuthUser is left unchanged, so a screen watching only
                        // resultAuthUser gets no signal in this case.
                        if (response.code() == 401) {
                            Log.e("Unauthorized","deconnexion")
                            MyActivity.unauthorizedObserver.value = WebServiceAnuthorized()
                            return
                        }
                        // Retrofit gives a body only for 2xx answers; for other codes body() is
                        // null and the payload, if any, is in errorBody(). A 2xx answer with no
                        // content also yields null here.
                        var ws = response.body()
                        if (ws == null) {
                            try {
                                // The error body is parsed with a converter from the separate
                                // ErrorUtils.retrofit instance, requested for the raw DataResultWS
                                // class with an empty annotation array, so the converter receives
                                // no type argument for data. The generic type written in the
                                // declaration fixes only the converter's declared result; nothing
                                // checks data against AuthUserBody at parse time.
                                val converter: Converter<ResponseBody?, DataResultWS<AuthUserBody?>?> = ErrorUtils.retrofit
                                        .responseBodyConverter(DataResultWS::class.java, arrayOfNulls(0))
                                // Both !! operators throw inside the try when there is no error
                                // body or when the converter returns null, and those throws, like
                                // parse errors, fall to the catch below.
                                ws = converter.convert(response.errorBody()!!)!!
                            } catch (e: Exception) {
                                // Any failure to read the error body is reduced to null, so the
                                // code below reports the generic message rather than letting the
                                // exception leave the callback.
                                ws = null
                                e.printStackTrace()
                            }
                        }
                        // From here ws is either the success body or the parsed error body, and
                        // both are judged by status alone; an error response whose payload has
                        // status true takes the success branch.
                        if (ws != null) {
                            // Routine responses are logged with Log.e here and in most methods
                            // below, so they show at error level in logcat.
                            Log.e("authUser", ws.toString())
                            if (ws.status) {
                                // A true status is expected to carry data; its action, store and
                                // token are passed to WebServiceResultAuthUser as received.
                                resultAuthUser.value = WebServiceResultAuthUser(ws.data!!.action, ws.data!!.store, ws.data!!.token)
                            } else {
                                // A false status forwards the server's message, so in this branch
                                // the failure text comes from the server, while the two generic
                                // branches use R.string.msgErreur.
                                resultAuthUser.value = WebServiceResultFailure(ws.message)
                            }
                        } else {
                            // Reached when there was no body and the error body was missing or
                            // could not be parsed.
                            resultAuthUser.value = WebServiceResultFailure(application.getString(R.string.msgErreur))
                        }
                    }

                    // Transport problems such as lost connectivity, timeouts, or a success body
                    // the main converter could not parse arrive here; no HTTP code is available,
                    // so no 401 check applies.
                    override fun onFailure(call: Call<DataResultWS<AuthUserBody?>?>, t: Throwable) {
                        Log.e("failure", "${t.message}")
                        // The throwable's message is only logged; the observer sees the generic
                        // text.
                        resultAuthUser.value = WebServiceResultFailure(application.getString(R.string.msgErreur))
                    }
                })
    }
//end api auth-user

    //verify login user
    fun verifyLogin(token: String, tel: String, code: String, client_phone_id: String) {
        // Same flow as authUser, with UserBody as the data type; applicationContext is passed as
        // an extra argument to UserClient.verifyLogin.
        UserClient.create().verifyLogin(token, tel, code, client_phone_id, application.applicationContext)
                .enqueue(object : Callback<DataResultWS<UserBody?>?> {
                    override fun onResponse(call: Call<DataResultWS<UserBody?>?>, response: Response<DataResultWS<UserBody?>?>) {
                        if (response.code() == 401) {
                            Log.e("Unauthorized","deconnexion")
                            MyActivity.unauthorizedObserver.value = WebServiceAnuthorized()
                            return
                        }
                        var ws = response.body()
                        if (ws == null) {
                            try {
                                val converter: Converter<ResponseBody?, DataResultWS<UserBody?>?> = ErrorUtils.retrofit
                                        .responseBodyConverter(DataResultWS::class.java, arrayOfNulls(0))
                                ws = converter.convert(response.errorBody()!!)!!
                            } catch (e: Exception) {
                                ws = null
                                e.printStackTrace()
                            }
                        }
                        if (ws != null) {
                            Log.e("verifyLogin", ws.toString())
                            if (ws.status) {
                                // On success the access token, nested in data.token, is required.
                                // url_payment and operator are sent as empty strings and action is
                                // passed through, filling the five-argument form of
                                // WebServiceResultSuccessClient. Example: data with
                                // token.access_token "t1", client c and action a gives ("t1", c,
                                // "", "", a).
                                resultVerifyLogin.value = WebServiceResultSuccessClient(ws.data!!.token!!.access_token, ws.data!!.client, "", "", ws.data!!.action)
                            } else {
                                resultVerifyLogin.value = WebServiceResultFailure(ws.message)
                            }
                        } else {
                            resultVerifyLogin.value = WebServiceResultFailure(application.getString(R.string.msgErreur))
                        }
                    }

                    override fun onFailure(call: Call<DataResultWS<UserBody?>?>, t: Throwable) {
                        Log.e("failure", "${t.message}")
                        resultVerifyLogin.value = WebServiceResultFailure(application.getString(R.string.msgErreur))
                    }
                })
    }
//end api verify login user


    //verify subscribe user
    fun verifySubscribe(token: String,  code: String, abonnement_id: Int) {
        // Only the token, code and abonnement_id are sent; no phone number or context is passed
        // here.
        UserClient.create().verifySubscribe(token,  code, abonnement_id)
                .enqueue(object : Callback<DataResultWS<UserBody?>?> {
                    override fun onResponse(call: Call<DataResultWS<UserBody?>?>, response: Response<DataResultWS<UserBody?>?>) {
                        if (response.code() == 401) {
                            Log.e("Unauthorized","deconnexion")
                            MyActivity.unauthorizedObserver.value = WebServiceAnuthorized()
                            return
                        }
                        var ws = response.body()
                        if (ws == null) {
                            try {
                                val converter: Converter<ResponseBody?, DataResultWS<UserBody?>?> = ErrorUtils.retrofit
                                        .responseBodyConverter(DataResultWS::class.java, arrayOfNulls(0))
                                ws = converter.convert(response.errorBody()!!)!!
                            } catch (e: Exception) {
                                ws = null
                                e.printStackTrace()
                            }
                        }
                        if (ws != null) {
                            Log.e("authUser", ws.toString())
                            if (ws.status) {
                                // Only the client object is kept from a successful verification.
                                // Token, url_payment, operator and action are all empty strings,
                                // so this result carries no new access token.
                                resultVerifySubscribe.value = WebServiceResultSuccessClient("", ws.data!!.client, "", "", "")
                            } else {
                                resultVerifySubscribe.value = WebServiceResultFailure(ws.message)
                            }
                        } else {
                            resultVerifySubscribe.value = WebServiceResultFailure(application.getString(R.string.msgErreur))
                        }
                    }

                    override fun onFailure(call: Call<DataResultWS<UserBody?>?>, t: Throwable) {
                        Log.e("failure", "${t.message}")
                        resultVerifySubscribe.value = WebServiceResultFailure(application.getString(R.string.msgErreur))
                    }
                })
    }
//end api verify subscribe user



    //handle register
    fun handleRegister(token: String, tel: String, client_phone_id: String, abonnement_id: Int) {
        // Sends tel, client_phone_id and abonnement_id along with applicationContext; its success
        // result is the fullest WebServiceResultSuccessClient in this class.
        UserClient.create().handleRegister(token, tel, client_phone_id, abonnement_id, application.applicationContext)
                .enqueue(object : Callback<DataResultWS<UserBody?>?> {
                    override fun onResponse(call: Call<DataResultWS<UserBody?>?>, response: Response<DataResultWS<UserBody?>?>) {
                        if (response.code() == 401) {
                            Log.e("Unauthorized","deconnexion")
                            MyActivity.unauthorizedObserver.value = WebServiceAnuthorized()
                            return
                        }
                        var ws = response.body()
                        if (ws == null) {
                            try {
                                val converter: Converter<ResponseBody?, DataResultWS<UserBody?>?> = ErrorUtils.retrofit
                                        .responseBodyConverter(DataResultWS::class.java, arrayOfNulls(0))
                                ws = converter.convert(response.errorBody()!!)!!
                            } catch (e: Exception) {
                                ws = null
                                e.printStackTrace()
                            }
                        }
                        if (ws != null) {
                            Log.e("handle Register", ws.toString())
                            if (ws.status) {
                                // All five values come from the response: the required
                                // token.access_token, client, url_payment, operator and action.
                                // The payment URL and operator are filled here, whereas
                                // verifyLogin leaves them empty.
                                resultHandleRegister.value = WebServiceResultSuccessClient(ws.data!!.token!!.access_token, ws.data!!.client, ws.data!!.url_payment, ws.data!!.operator, ws.data!!.action)
                            } else {
                                resultHandleRegister.value = WebServiceResultFailure(ws.message)
                            }
                        } else {
                            resultHandleRegister.value = WebServiceResultFailure(application.getString(R.string.msgErreur))
                        }
                    }

                    override fun onFailure(call: Call<DataResultWS<UserBody?>?>, t: Throwable) {
                        Log.e("failure", "${t.message}")
                        resultHandleRegister.value = WebServiceResultFailure(application.getString(R.string.msgErreur))
                    }
                })
    }
//end api handle register


//send code
    fun sendCode(token: String, tel: String, tarif_id: Int) {
        // Sends tel and tarif_id with the token; a success builds WebServiceResultSendCode rather
        // than a client result.
        UserClient.create().sendCode(token, tel, tarif_id)
                .enqueue(object : Callback<DataResultWS<SendCodeBody?>?> {
                    override fun onResponse(call: Call<DataResultWS<SendCodeBody?>?>, response: Response<DataResultWS<SendCodeBody?>?>) {
                        if (response.code() == 401) {
                            Log.e("Unauthorized","deconnexion")
                            MyActivity.unauthorizedObserver.value = WebServiceAnuthorized()
                            return
                        }
                        var ws = response.body()
                        if (ws == null) {
                            try {
                                val converter: Converter<ResponseBody?, DataResultWS<SendCodeBody?>?> = ErrorUtils.retrofit
                                        .responseBodyConverter(DataResultWS::class.java, arrayOfNulls(0))
                                ws = converter.convert(response.errorBody()!!)!!
                            } catch (e: Exception) {
                                ws = null
                                e.printStackTrace()
                            }
                        }
                        if (ws != null) {
                            Log.e("sendCode", ws.toString())
                            if (ws.status) {
                                // Operator and action are both required in a successful response;
                                // each is asserted non-null before being placed in
                                // WebServiceResultSendCode.
                                resultSendCode.value = WebServiceResultSendCode(ws.data!!.operator!!, ws.data!!.action!!)
                            } else {
                                resultSendCode.value = WebServiceResultFailure(ws.message)
                            }
                        } else {
                            resultSendCode.value = WebServiceResultFailure(application.getString(R.string.msgErreur))
                        }
                    }

                    override fun onFailure(call: Call<DataResultWS<SendCodeBody?>?>, t: Throwable) {
                        Log.e("failure", "${t.message}")
                        resultSendCode.value = WebServiceResultFailure(application.getString(R.string.msgErreur))
                    }
                })
    }
//end api send code


    //verify Code Auth
    fun verifyCodeAuth(token: String, tel: String, code: String,client_phone_id:String, abonnement_id: Int, tarif_id: Int) {
        // Sends tel, code, client_phone_id, abonnement_id and tarif_id together with
        // applicationContext.
        UserClient.create().verifyCodeAuth(token, tel, code,client_phone_id, abonnement_id, tarif_id, application.applicationContext)
                .enqueue(object : Callback<DataResultWS<UserBody?>?> {
                    override fun onResponse(call: Call<DataResultWS<UserBody?>?>, response: Response<DataResultWS<UserBody?>?>) {
                        if (response.code() == 401) {
                            Log.e("Unauthorized","deconnexion")
                            MyActivity.unauthorizedObserver.value = WebServiceAnuthorized()
                            return
                        }
                        var ws = response.body()
                        if (ws == null) {
                            try {
                                val converter: Converter<ResponseBody?, DataResultWS<UserBody?>?> = ErrorUtils.retrofit
                                        .responseBodyConverter(DataResultWS::class.java, arrayOfNulls(0))
                                ws = converter.convert(response.errorBody()!!)!!
                            } catch (e: Exception) {
                                ws = null
                                e.printStackTrace()
                            }
                        }
                        if (ws != null) {
                            Log.e("verifyCodeAuth", ws.toString())
                            if (ws.status) {
                                // Unlike verifyLogin and handleRegister, the token is optional
                                // here: when data.token is null the result carries a null access
                                // token, while data itself is still required. Example: data with
                                // token null, client c and action a gives
                                // WebServiceResultSuccessAuth(null, c, a).
                                resultVerifyCodeAuth.value = WebServiceResultSuccessAuth((
                                        if(ws.data!!.token!= null){
                                            (ws.data!!.token!!.access_token)
                                        }else{null
                                        }), ws.data!!.client, ws.data!!.action)
                            } else {
                                resultVerifyCodeAuth.value = WebServiceResultFailure(ws.message)
                            }
                        } else {
                            resultVerifyCodeAuth.value = WebServiceResultFailure(application.getString(R.string.msgErreur))
                        }
                    }

                    override fun onFailure(call: Call<DataResultWS<UserBody?>?>, t: Throwable) {
                        Log.e("failure", "${t.message}")
                        resultVerifyCodeAuth.value = WebServiceResultFailure(application.getString(R.string.msgErreur))
                    }
                })
    }
//end api verify code auth


    //api user login
    fun userLogin(token: String, tel: String) {
        // Only tel is sent with the token. The SendSmsBody data is never read; only status,
        // message and status_code shape the result.
        UserClient.create().userLogin(token, tel)
                .enqueue(object : Callback<DataResultWS<SendSmsBody?>?> {
                    override fun onResponse(call: Call<DataResultWS<SendSmsBody?>?>, response: Response<DataResultWS<SendSmsBody?>?>) {
                        if (response.code() == 401) {
                            Log.e("Unauthorized","deconnexion")
                            MyActivity.unauthorizedObserver.value = WebServiceAnuthorized()
                            return
                        }
                        var ws = response.body()
                        if (ws == null) {
                            try {
                                val converter: Converter<ResponseBody?, DataResultWS<SendSmsBody?>?> = ErrorUtils.retrofit
                                        .responseBodyConverter(DataResultWS::class.java, arrayOfNulls(0))
                                ws = converter.convert(response.errorBody()!!)!!
                            } catch (e: Exception) {
                                ws = null
                                e.printStackTrace()
                            }
                        }
                        if (ws != null) {
                            Log.e("userLogin", ws.toString())
                            // Success passes only the server's message on.
                            if (ws.status) {
                                resultUserLogin.value = WebServiceResultSuccess(ws.message)
                            } else {
                                // A failure is split by the payload's status_code field, not by
                                // response.code(): 403 sets the flag to true, any other code or
                                // none sets it to false. Example: status false with status_code
                                // 403 gives (message, true); status false with status_code 422 or
                                // none gives (message, false).
                                if (ws.status_code != null && ws.status_code!! == 403) {
                                    resultUserLogin.value = WebServiceResultFailureAbonnement(ws.message, true)
                                } else {
                                    resultUserLogin.value = WebServiceResultFailureAbonnement(ws.message, false)
                                }
                            }
                        } else {
                            // The generic failures also use the Abonnement variant with the flag
                            // false, as does onFailure below, so resultUserLogin never holds a
                            // plain WebServiceResultFailure.
                            resultUserLogin.value = WebServiceResultFailureAbonnement(application.getString(R.string.msgErreur),false)
                        }
                    }

                    override fun onFailure(call: Call<DataResultWS<SendSmsBody?>?>, t: Throwable) {
                        Log.e("failure", "${t.message}")
                        resultUserLogin.value = WebServiceResultFailureAbonnement( application.getString(R.string.msgErreur),false)
                    }

                })
    }
///end api user login



    //api user login confirm
    fun userLoginConfirm(token: String, tel: String, code: String, client_phone_id: String) {
        // Same inputs as verifyLogin, but the success result keeps url_payment instead of operator
        // and action.
        UserClient.create().userLoginConfirm(token, tel, code, client_phone_id, application.applicationContext)
                .enqueue(object : Callback<DataResultWS<UserBody?>?> {
                    override fun onResponse(call: Call<DataResultWS<UserBody?>?>, response: Response<DataResultWS<UserBody?>?>) {
                        if (response.code() == 401) {
                            Log.e("Unauthorized","deconnexion")
                            MyActivity.unauthorizedObserver.value = WebServiceAnuthorized()
                            return
                        }
                        var ws = response.body()
                        if (ws == null) {
                            try {
                                val converter: Converter<ResponseBody?, DataResultWS<UserBody?>?> = ErrorUtils.retrofit
                                        .responseBodyConverter(DataResultWS::class.java, arrayOfNulls(0))
                                ws = converter.convert(response.errorBody()!!)!!
                            } catch (e: Exception) {
                                ws = null
                                e.printStackTrace()
                            }
                        }
                        if (ws != null) {
                            // The response is not logged on this path, unlike most other methods.
                            if (ws.status) {
                                // Uses the three-argument form of WebServiceResultSuccessClient:
                                // required token, client and url_payment, with no operator or
                                // action.
                                resultUserLoginConfirm.value = WebServiceResultSuccessClient(ws.data!!.token!!.access_token, ws.data!!.client, ws.data!!.url_payment)
                            } else {
                                resultUserLoginConfirm.value = WebServiceResultFailure(ws.message)
                            }
                        } else {
                            resultUserLoginConfirm.value = WebServiceResultFailure(application.getString(R.string.msgErreur))
                        }
                    }

                    override fun onFailure(call: Call<DataResultWS<UserBody?>?>, t: Throwable) {
                        Log.e("failure", "${t.message}")
                        resultUserLoginConfirm.value = WebServiceResultFailure(application.getString(R.string.msgErreur))
                    }

                })
    }
///end api user login confirm


    //api user register
    fun userRegister(token: String, prenom: String, nom: String, tel: String, gender: String, age: Int, countryId: Int, client_phone_id: String) {
        // All profile fields are passed to UserClient as given; age and countryId go through
        // without any range check here.
        UserClient.create().userRegister(token, prenom, nom, tel, gender, age, countryId, client_phone_id, application.applicationContext)
                .enqueue(object : Callback<DataResultWS<UserBody?>?> {
                    override fun onResponse(call: Call<DataResultWS<UserBody?>?>, response: Response<DataResultWS<UserBody?>?>) {
                        if (response.code() == 401) {
                            Log.e("Unauthorized","deconnexion")
                            MyActivity.unauthorizedObserver.value = WebServiceAnuthorized()
                            return
                        }
                        var ws = response.body()
                        if (ws == null) {
                            try {
                                val converter: Converter<ResponseBody?, DataResultWS<UserBody?>?> = ErrorUtils.retrofit
                                        .responseBodyConverter(DataResultWS::class.java, arrayOfNulls(0))
                                ws = converter.convert(response.errorBody()!!)!!
                            } catch (e: Exception) {
                                ws = null
                                e.printStackTrace()
                            }
                        }
                        if (ws != null) {
                            Log.e("userRegister", ws.toString())
                            if (ws.status) {
                                // Builds the same three-value result as userLoginConfirm, so an
                                // observer of either field can handle both the same way.
                                resultUserRegister.value = WebServiceResultSuccessClient(ws.data!!.token!!.access_token, ws.data!!.client, ws.data!!.url_payment)
                            } else {
                                resultUserRegister.value = WebServiceResultFailure(ws.message)
                            }
                        } else {
                            resultUserRegister.value = WebServiceResultFailure(application.getString(R.string.msgErreur))
                        }
                    }

                    override fun onFailure(call: Call<DataResultWS<UserBody?>?>, t: Throwable) {
                        Log.e("failure", "${t.message}")
                        resultUserRegister.value = WebServiceResultFailure(application.getString(R.string.msgErreur))
                    }

                })
    }
///end api user register



    //api update client
    fun updateClient(auth: String, prenom: String, nom: String, gender: String, age: Int) {
        // The full Response is logged before the 401 check, and a success wraps the server's data
        // in LoadListSuccess instead of building a client result.
        UserClient.create().updateUser(auth, prenom, nom, gender, age).enqueue(object : Callback<DataResultWS<User?>?> {
            override fun onResponse(call: Call<DataResultWS<User?>?>, response: Response<DataResultWS<User?>?>) {
                Log.e("onResponse", "response=$response")
                if (response.code() == 401) {
                    Log.e("Unauthorized","deconnexion")
                    MyActivity.unauthorizedObserver.value = WebServiceAnuthorized()
                    return
                }
                var ws = response.body()
                if (ws == null) {
                    try {
                        val converter: Converter<ResponseBody?, DataResultWS<User?>?> = ErrorUtils.retrofit
                                .responseBodyConverter(DataResultWS::class.java, arrayOfNulls(0))
                        ws = converter.convert(response.errorBody()!!)!!
                    } catch (e: Exception) {
                        ws = null
                        e.printStackTrace()
                    }
                }
                if (ws != null) {
                    if (ws.status) {
                        Log.d("update_client", ws.data.toString())
                        // ws.data is passed on without !!, so a true status without data yields
                        // LoadListSuccess holding null.
                        resultUpdateUser.value = LoadListSuccess(ws.message, ws.data)
                    } else {
                        resultUpdateUser.value = WebServiceResultFailure(ws.message)
                    }
                } else {
                    resultUpdateUser.value = WebServiceResultFailure(application.getString(R.string.msgErreur))
                }
            }

            override fun onFailure(call: Call<DataResultWS<User?>?>, t: Throwable) {
                Log.e("failure", "${t.message}")
                resultUpdateUser.value = WebServiceResultFailure(application.getString(R.string.msgErreur))
            }
        })
    }
///end api update client


    //api subscribe

    fun subscribe(token:String,tarif_id:Int) {
        // The result is always a WebServiceResultSuccess or WebServiceResultFailure, whose single
        // text is either a URL or a message.
        UserClient.create().subscribe(token,tarif_id).enqueue(object : Callback<DataResultWS<OoredooBody?>?> {
            override fun onResponse(call: Call<DataResultWS<OoredooBody?>?>, response: Response<DataResultWS<OoredooBody?>?>) {
                Log.e("onResponse", "response=$response")
                if (response.code() == 401) {
                    Log.e("Unauthorized","deconnexion")
                    MyActivity.unauthorizedObserver.value = WebServiceAnuthorized()
                    return
                }
                var ws = response.body()
                if (ws == null) {
                    try {
                        val converter: Converter<ResponseBody?, DataResultWS<OoredooBody?>?> = ErrorUtils.retrofit
                                .responseBodyConverter(DataResultWS::class.java, arrayOfNulls(0))
                        ws = converter.convert(response.errorBody()!!)!!
                    } catch (e: Exception) {
                        ws = null
                        e.printStackTrace()
                    }
                }
                if (ws != null) {
                    Log.e("subscribe", ws.toString())
                    if (ws.status) {
                        // Success text precedence: data.url when both data and url are non-null,
                        // otherwise the server message. Example: data with url "u" gives
                        // Success("u"); data null or url null gives Success(message). Observers
                        // get a URL or a message in the same field and must tell them apart.
                        if (ws.data != null) {
                            if (ws.data!!.url != null) {
                                resultSubscribe.value = WebServiceResultSuccess(ws.data!!.url)
                            } else {
                                resultSubscribe.value = WebServiceResultSuccess(ws.message)
                            }
                        } else {
                            resultSubscribe.value = WebServiceResultSuccess(ws.message)
                        }

                    } else {
                        resultSubscribe.value = WebServiceResultFailure(ws.message)
                    }
                } else {
                    // With nothing to read, this method reports the Response's toString text,
                    // which includes the HTTP code, rather than R.string.msgErreur.
                    resultSubscribe.value = WebServiceResultFailure(response.toString())
                }
            }

            override fun onFailure(call: Call<DataResultWS<OoredooBody?>?>, t: Throwable) {
                Log.e("failure", "${t.message}")
                resultSubscribe.value = WebServiceResultFailure(application.getString(R.string.msgErreur))
            }
        })
    }
///end api subscribe

    //api subscribe confirm
    fun subscribeConfirm(token: String, abonnement_id: Int, tarif_id: Int, code: String?, recharge_card: String?) {
        // code and recharge_card are nullable and forwarded as given, null included.
        UserClient.create().subscribeConfirm(token, abonnement_id, tarif_id, code, recharge_card).enqueue(object : Callback<DataResultWS<SmtBody?>?> {
            override fun onResponse(call: Call<DataResultWS<SmtBody?>?>, response: Response<DataResultWS<SmtBody?>?>) {
                if (response.code() == 401) {
                    Log.e("Unauthorized","deconnexion")
                    MyActivity.unauthorizedObserver.value = WebServiceAnuthorized()
                    return
                }
                var ws = response.body()
                if (ws == null) {
                    try {
                        val converter: Converter<ResponseBody?, DataResultWS<SmtBody?>?> = ErrorUtils.retrofit
                                .responseBodyConverter(DataResultWS::class.java, arrayOfNulls(0))
                        ws = converter.convert(response.errorBody()!!)!!
                    } catch (e: Exception) {
                        ws = null
                        e.printStackTrace()
                    }
                }
                if (ws != null) {
                    Log.e("subscribeConfirm", ws.toString())
                    if (ws.status) {
                        if (ws.data != null) {
                            // Only data's presence is checked before its url is used, whereas
                            // subscribe also falls back to the message when url is null.
                            resultSubscribeConfirm.value = WebServiceResultSuccess(ws.data!!.url)
                        } else {
                            resultSubscribeConfirm.value = WebServiceResultSuccess(ws.message)
                        }

                    } else {
                        resultSubscribeConfirm.value = WebServiceResultFailure(ws.message)
                    }
                } else {
                    resultSubscribeConfirm.value = WebServiceResultFailure(application.getString(R.string.msgErreur))
                }
            }

            override fun onFailure(call: Call<DataResultWS<SmtBody?>?>, t: Throwable) {
                Log.e("failure", "${t.message}")
                resultSubscribeConfirm.value = WebServiceResultFailure(application.getString(R.string.msgErreur))
            }
        })
    }
//end api subscribe confirm


    //api verify code
    fun verifyCode(token: String, phone: String, code: String) {
        // DataResultWSNoData has no data to read, so the error-body converter below is requested
        // for that class directly, and only status and message decide the result.
        UserClient.create().verifyCode(token,phone, code).enqueue(object : Callback<DataResultWSNoData?> {
            override fun onResponse(call: Call<DataResultWSNoData?>, response: Response<DataResultWSNoData?>) {
                if (response.code() == 401) {
                    Log.e("Unauthorized","deconnexion")
                    MyActivity.unauthorizedObserver.value = WebServiceAnuthorized()
                    return
                }
                // Here data holds the whole response object, not a data field.
                var data = response.body()
                if (data == null) {
                    try {
                        val converter: Converter<ResponseBody?, DataResultWSNoData?> = ErrorUtils.retrofit
                                .responseBodyConverter(DataResultWSNoData::class.java, arrayOfNulls(0))
                        data = converter.convert(response.errorBody()!!)!!
                    } catch (e: Exception) {
                        data = null
                        e.printStackTrace()
                    }
                }
                if (data != null) {
                    Log.e("verifyCode", data.toString())
                    if (data.status) {
                        // Success and failure both forward the server's message, so the outcome is
                        // told by the result type, not by the text.
                        resultVerifyCode.value = WebServiceResultSuccess(data.message)
                    } else {
                        resultVerifyCode.value = WebServiceResultFailure(data.message)
                    }
                } else {
                    resultVerifyCode.value = WebServiceResultFailure(application.getString(R.string.msgErreur))
                }
            }

            override fun onFailure(call: Call<DataResultWSNoData?>, t: Throwable) {
                Log.e("failure", "${t.message}")
                resultVerifyCode.value = WebServiceResultFailure(application.getString(R.string.msgErreur))
            }
        })
    }
//end api verify code


    //api get client
    fun getClient(auth: String) {
        // Same shape as updateClient: the Response is logged before the 401 check, and a success
        // wraps ws.data, possibly null, in LoadListSuccess.
        UserClient.create().getClient(auth).enqueue(object : Callback<DataResultWS<UserAbonnementBody?>?> {
            override fun onResponse(call: Call<DataResultWS<UserAbonnementBody?>?>, response: Response<DataResultWS<UserAbonnementBody?>?>) {
                Log.e("onResponse", "response=$response")
                if (response.code() == 401) {
                    Log.e("Unauthorized","deconnexion")
                    MyActivity.unauthorizedObserver.value = WebServiceAnuthorized()
                    return
                }
                var ws = response.body()
                if (ws == null) {
                    try {
                        val converter: Converter<ResponseBody?, DataResultWS<UserAbonnementBody?>?> = ErrorUtils.retrofit
                                .responseBodyConverter(DataResultWS::class.java, arrayOfNulls(0))
                        ws = converter.convert(response.errorBody()!!)!!
                    } catch (e: Exception) {
                        ws = null
                        e.printStackTrace()
                    }
                }
                if (ws != null) {
                    if (ws.status) {
                        Log.d("get client", ws.data.toString())
                        resultGetClient.value = LoadListSuccess(ws.message, ws.data)
                    } else {
                        resultGetClient.value = WebServiceResultFailure(ws.message)
                    }
                } else {
                    resultGetClient.value = WebServiceResultFailure(application.getString(R.string.msgErreur))
                }
            }

            override fun onFailure(call: Call<DataResultWS<UserAbonnementBody?>?>, t: Throwable) {
                Log.e("failure", "${t.message}")
                resultGetClient.value = WebServiceResultFailure(application.getString(R.string.msgErreur))
            }
        })
    }
//end api get client


    //api get cities
    fun getCities(auth: String) {
        // The callback is typed Any?, so Retrofit hands back an untyped body and its shape is
        // checked here by casts rather than by the declared call type.
        UserClient.create().getCities(auth).enqueue(object : Callback<Any?> {

            override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
                //get cities list
                if (response.code() == 401) {
                    Log.e("Unauthorized","deconnexion")
                    MyActivity.unauthorizedObserver.value = WebServiceAnuthorized()
                    return
                }
                // A new list is built for every response, so each success posts its own
                // MutableList rather than the server's data object.
                val list: MutableList<City> = ArrayList()
                // The as cast lets null through to the error-body path; a non-null body that is
                // not a DataResultWS throws ClassCastException, which this callback does not
                // catch.
                var ws = response.body() as DataResultWS<*>?
                if (ws == null) {
                    try {
                        // The converter uses a non-null ResponseBody and a star-projected
                        // DataResultWS, because no element type is asserted until the list cast
                        // below.
                        val converter: Converter<ResponseBody, DataResultWS<*>?> = ErrorUtils.retrofit
                                .responseBodyConverter(DataResultWS::class.java, arrayOfNulls(0))
                        ws = converter.convert(response.errorBody()!!)!!
                    } catch (e: Exception) {
                        ws = null
                        e.printStackTrace()
                    }
                }
                if (ws != null) {
                    if (ws.status) {
                        // The cast itself checks only that data is a List, since element types are
                        // erased, and data!! requires data on success. Example: data holding three
                        // entries gives a list of size 3; an empty array still gives a success
                        // with an empty list.
                        for (r in ws.data!! as List<City>) {
                            list.add(r)
                        }
                        Log.d("categoriesList", list.toString())
                        // The message is the fixed text "aaa", so the server's message is dropped
                        // on success.
                        resultCities.value = LoadListSuccess("aaa", list)
                    } else {
                        resultCities.value = WebServiceResultFailure(ws.message)
                    }
                } else {
                    resultCities.value = WebServiceResultFailure(application.getString(R.string.msgErreur))
                }

            }

            override fun onFailure(call: Call<Any?>, t: Throwable) {
                Log.e("failure", "${t.message}")
                resultCities.value = WebServiceResultFailure(application.getString(R.string.msgErreur))
            }


        })
    }
//end api get cities


    //api subscription payments
    fun loadSubscriptionPayments(auth: String, subscription: Int, country_id: Int) {
        // Same shape as getCities, sending subscription and country_id and expecting
        // AbonnementPayment elements.
        UserClient.create().loadSubscriptionPayments(auth, subscription, country_id).enqueue(object : Callback<Any?> {

            override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
                //get subscription payments list
                if (response.code() == 401) {
                    Log.e("Unauthorized","deconnexion")
                    MyActivity.unauthorizedObserver.value = WebServiceAnuthorized()
                    return
                }
                val list: MutableList<AbonnementPayment> = ArrayList()
                // Same cast rule as in getCities: null goes to the error-body path, and any other
                // body that is not a DataResultWS throws.
                var ws = response.body() as DataResultWS<*>?
                if (ws == null) {
                    try {
                        val converter: Converter<ResponseBody, DataResultWS<*>?> = ErrorUtils.retrofit
                                .responseBodyConverter(DataResultWS::class.java, arrayOfNulls(0))
                        ws = converter.convert(response.errorBody()!!)!!
                    } catch (e: Exception) {
                        ws = null
                        e.printStackTrace()
                    }
                }
                if (ws != null) {
                    if (ws.status) {
                        // Elements are copied into the fresh list after the same List-only cast;
                        // an empty server list still counts as success.
                        for (r in ws.data!! as List<AbonnementPayment>) {
                            list.add(r)
                        }
                        Log.d("payment List", list.toString())
                        // The fixed text "payment list" replaces ws.message on success.
                        resultPayments.value = LoadListSuccess("payment list", list)
                    } else {
                        resultPayments.value = WebServiceResultFailure(ws.message)
                    }
                } else {
                    resultPayments.value = WebServiceResultFailure(application.getString(R.string.msgErreur))
                }

            }

            override fun onFailure(call: Call<Any?>, t: Throwable) {
                Log.e("failure", "${t.message}")
                // A transport failure here reports the throwable's message instead of msgErreur,
                // unlike the other calls in this class; msgErreur stands in when it has none.
                resultPayments.value = WebServiceResultFailure(t.message ?: application.getString(R.string.msgErreur))
            }
        })
    }
//end api subscription payments



}
