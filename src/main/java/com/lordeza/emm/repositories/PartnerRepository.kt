/*
 * Runs three partner web-service calls asynchronously through Retrofit and publishes each outcome
 * to its own MutableLiveData, which callers observe instead of getting a return value. Every
 * callback takes the same path: a 401 goes to the shared MyActivity.unauthorizedObserver and
 * nothing is posted locally. Otherwise the typed body, or what ErrorUtils.parseError returns for
 * the error reply, decides between a success and a WebServiceResultFailure that carries the server
 * message. A missing body or a transport failure both fall back to the msgErreur string resource,
 * which is why the Application is kept. Each new reply overwrites the previous value, so when one
 * method is called twice, the reply that arrives last is what observers end up with.
 */
package com.lordeza.emm.repositories

import android.app.Application
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.lordeza.emm.R
import com.lordeza.emm.data.client.PartnerClient
import com.lordeza.emm.models.DataResultWS
import com.lordeza.emm.models.DataResultWSNoData
import com.lordeza.emm.models.ErrorUtils
import com.lordeza.emm.models.LoadListSuccess
import com.lordeza.emm.models.PartnerBody
import com.lordeza.emm.models.WebServiceAnuthorized
import com.lordeza.emm.models.WebServiceResult
import com.lordeza.emm.models.WebServiceResultFailure
import com.lordeza.emm.models.WebServiceResultSuccess
import com.lordeza.emm.ui.activities.MyActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds one LiveData per endpoint; LiveData replays its latest value to an observer attached
 * later, so observing after the call still delivers the result.
 */
class PartnerRepository(val application: Application) {

    /**
     * Set by loadPartner: LoadListSuccess with the PartnerBody, or WebServiceResultFailure.
     */
    var resultPartner: MutableLiveData<WebServiceResult> = MutableLiveData()
    /**
     * Set by loadPartnerLocation: LoadListSuccess with the partner list, or
     * WebServiceResultFailure.
     */
    var resultPartnerLocation: MutableLiveData<WebServiceResult> = MutableLiveData()
    /**
     * Set by devenirPartenaire: WebServiceResultSuccess or WebServiceResultFailure, both carrying
     * the server message.
     */
    var resultdevenirPartenair: MutableLiveData<WebServiceResult> = MutableLiveData()

    fun loadPartner(
        auth: String,
        partner: Int,
        lat: Double,
        lng: Double
    ) {
        // A client is obtained through PartnerClient.create() and the call is enqueued, so the
        // method returns at once and the result arrives only through resultPartner; setting value
        // needs the main thread, so this relies on Retrofit delivering callbacks there.
        PartnerClient.create()
            .loadPartner(auth, partner, lat, lng)
            .enqueue(object :
                Callback<DataResultWS<PartnerBody>> {
                override fun onResponse(
                    call: Call<DataResultWS<PartnerBody>>,
                    response: Response<DataResultWS<PartnerBody>>
                ) {
                    // The 401 check comes before the body is read so an expired session is
                    // reported app-wide through MyActivity; resultPartner keeps its previous value
                    // in that case.
                    if (response.code() == 401) {
                        Log.e("Unauthorized", "deconnexion")
                        MyActivity.unauthorizedObserver.value = WebServiceAnuthorized()
                    } else {
                        var body: DataResultWS<PartnerBody>? = response.body()
                        // Retrofit leaves body() null for non-2xx replies, so the error reply is
                        // handed to ErrorUtils.parseError to recover status and message.
                        if (body == null) {
                            body = ErrorUtils.parseError(response)
                        }

                        if (body != null) {
                            // The payload's status flag, not the HTTP code, picks the branch: a
                            // 2xx reply with status false still ends as a failure with the server
                            // message.
                            if (body.status) {
                                Log.d("promotionsList", body.data.toString())
                                // body.data is passed through unchanged, with no null check or
                                // list wrapping.
                                resultPartner.value =
                                    LoadListSuccess("aaa", body.data)
                            } else {
                                resultPartner.value =
                                    WebServiceResultFailure(body.message)
                            }
                        } else {
                            // Reached only when neither body() nor the parsed error yields an
                            // object; the user sees the generic msgErreur text.
                            resultPartner.value =
                                WebServiceResultFailure(application.getString(R.string.msgErreur))
                        }
                    }

                }

                // Network and conversion errors end here; only the exception message is logged,
                // and the user sees msgErreur.
                override fun onFailure(
                    call: Call<DataResultWS<PartnerBody>>,
                    t: Throwable
                ) {
                    Log.e("failure", "${t.message}")
                    resultPartner.value =
                        WebServiceResultFailure(application.getString(R.string.msgErreur))
                }
            })

    }


    fun loadPartnerLocation(
        auth: String,
        lat: String,
        lng: String,
        distance: String,
        categories: String?
    ) {
        // Coordinates and distance are sent as strings here, unlike loadPartner, which takes
        // doubles.
        PartnerClient.create()
            .loadPartnerLocation(auth, lat, lng, distance, categories)
            .enqueue(object :
                Callback<Any> {
                override fun onResponse(
                    call: Call<Any>,
                    response: Response<Any>
                ) {
                    Log.e("response", response.toString())
                    if (response.code() == 401) {
                        Log.e("Unauthorized", "deconnexion")
                        MyActivity.unauthorizedObserver.value = WebServiceAnuthorized()
                    } else {
                        // The call is typed Callback<Any>, so the body is cast to DataResultWS<*>;
                        // the type inside data is not known at this point.
                        var body: DataResultWS<*>? =
                            response.body() as DataResultWS<*>?
                        if (body == null) {
                            body =
                                ErrorUtils.parseError(response)
                        }
                        if (body != null) {
                            if (body.status) {
                                // When status is true, data must be a List: a null data throws at
                                // !!, and any other type fails the cast, before anything is
                                // posted.
                                Log.d("parterlist", "size=" + (body.data!! as List<*>).size)
                                resultPartnerLocation.value =
                                    LoadListSuccess("aaa", body.data)
                            } else {
                                resultPartnerLocation.value =
                                    WebServiceResultFailure(body.message)
                            }
                        } else {
                            resultPartnerLocation.value =
                                WebServiceResultFailure(application.getString(R.string.msgErreur))
                        }
                    }

                }

                override fun onFailure(
                    call: Call<Any>,
                    t: Throwable
                ) {
                    Log.e("failure", "${t.message}")
                    resultPartnerLocation.value =
                        WebServiceResultFailure(application.getString(R.string.msgErreur))
                }
            })

    }

    /**
     * Submits the partner-application form; the reply carries no data, so only its status and
     * message are used.
     */
    fun devenirPartenaire(
        auth: String,
        partner_name: String,
        prenom: String,
        nom: String,
        city: Int,
        tel: String
    ) {
        PartnerClient.create()
            .devenirPartenaire(auth, partner_name, prenom, nom, city, tel)
            .enqueue(object : Callback<DataResultWSNoData> {
                override fun onResponse(
                    call: Call<DataResultWSNoData>,
                    response: Response<DataResultWSNoData>
                ) {
                    Log.e("response", response.toString())
                    if (response.code() == 401) {
                        Log.e("Unauthorized", "deconnexion")
                        MyActivity.unauthorizedObserver.value = WebServiceAnuthorized()
                    } else {
                        var body: DataResultWSNoData? = response.body()
                        if (body == null) {
                            body = ErrorUtils.parseError(response)
                        }

                        if (body != null) {
                            if (body.status) {

                                // Success posts the server's own message, so the confirmation text
                                // shown comes from the server rather than resources.
                                resultdevenirPartenair.value =
                                    WebServiceResultSuccess(body.message)
                            } else {
                                resultdevenirPartenair.value =
                                    WebServiceResultFailure(body.message)
                            }
                        } else {
                            resultdevenirPartenair.value =
                                WebServiceResultFailure(application.getString(R.string.msgErreur))
                        }
                    }

                }

                override fun onFailure(
                    call: Call<DataResultWSNoData>,
                    t: Throwable
                ) {
                    Log.e("failure", "${t.message}")
                    resultdevenirPartenair.value =
                        WebServiceResultFailure(application.getString(R.string.msgErreur))
                }
            })

    }


}
