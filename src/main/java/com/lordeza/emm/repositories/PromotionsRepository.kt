/*
 * Enqueues promotions web-service calls through Retrofit and posts each outcome to LiveData
 * instead of returning it. Promotion pages are kept per category in resultPromotions, so a screen
 * must first put a MutableLiveData under its category key; otherwise the ?. lookups drop the
 * result. Every callback sends a 401 to MyActivity.unauthorizedObserver and falls back to
 * ErrorUtils.parseError when body() is null. It uses the msgErreur resource when no body can be
 * obtained or the request fails. A 404 gets its own handling in loadPromotions and scanPromotion,
 * and observers can tell it apart from other failures.
 */
package com.lordeza.emm.repositories

import android.app.Application
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.lordeza.emm.R
import com.lordeza.emm.data.client.PromotionsClient
import com.lordeza.emm.models.DataResultWS
import com.lordeza.emm.models.ErrorUtils
import com.lordeza.emm.models.History
import com.lordeza.emm.models.LoadListSuccess
import com.lordeza.emm.models.PromotionBody
import com.lordeza.emm.models.ScanResult
import com.lordeza.emm.models.WebServiceAnuthorized
import com.lordeza.emm.models.WebServiceResult
import com.lordeza.emm.models.WebServiceResultFailure
import com.lordeza.emm.models.WebServiceResultFailureScan
import com.lordeza.emm.ui.activities.MyActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * resultPromotions maps a category id to the LiveData for that category; the map is never filled
 * here, so callers own its entries.
 */
class PromotionsRepository(val application: Application) {
    // promotions

    var resultPromotions =
        HashMap<Int, MutableLiveData<WebServiceResult>>()
    /**
     * Set by scanPromotion: LoadListSuccess with ScanResult items, WebServiceResultFailureScan
     * carrying the HTTP code for a 404, or WebServiceResultFailure.
     */
    var resultScan: MutableLiveData<WebServiceResult> = MutableLiveData()
    /**
     * Set by addHistory with success or failure depending on the reply's status flag.
     */
    var resultAddHistory: MutableLiveData<WebServiceResult> = MutableLiveData()

    /**
     * category both filters the request and keys the LiveData in resultPromotions, so replies for
     * different categories reach separate observers; lat and lng may be null.
     */
    fun loadPromotions(
        auth: String,
        per_page: Int,
        category: Int,
        page: Int,
        lat: Double?,
        lng: Double?
    ) {
        PromotionsClient.create()
            .loadPromotions(auth, per_page, category, page, lat, lng)
            .enqueue(object :
                Callback<DataResultWS<PromotionBody>> {
                override fun onResponse(
                    call: Call<DataResultWS<PromotionBody>>,
                    response: Response<DataResultWS<PromotionBody>>
                ) {
                    if (response.code() == 401) {
                        Log.e("Unauthorized", "deconnexion")
                        MyActivity.unauthorizedObserver.value = WebServiceAnuthorized()
                    } else {
                        // A new list is built for each reply; on success the single PromotionBody
                        // becomes its only element, so observers get a one-item list, not the
                        // promotions spread out.
                        val promotionsList: MutableList<Any> =
                            ArrayList()

                        var body: DataResultWS<PromotionBody>? = response.body()
                        if (body == null) {
                            body = ErrorUtils.parseError(response)
                        }
                        if (body != null) {
                            if (body.status) {
                                // data must be non-null when status is true; a null throws here
                                // before anything is posted.
                                promotionsList.add(body.data!!)
                                Log.d("promotionsList", promotionsList.toString())
                                // If no LiveData is registered under category, ?. skips the
                                // assignment and the result is lost without notice.
                                resultPromotions[category]?.value =
                                    LoadListSuccess("aaa", promotionsList)
                            } else {
                                // 404 is looked at only after status is false; that failure
                                // carries the literal text "404" instead of the server message, so
                                // observers can tell it apart from other failures.
                                if(response.code() == 404){
                                    resultPromotions[category]?.value =
                                        WebServiceResultFailure("404"
                                        )
                                }
                                else{
                                    resultPromotions[category]?.value =
                                        WebServiceResultFailure(
                                            body.message
                                        )
                                }
                            }
                        } else {
                            // Both this fallback and onFailure go through the same ?. lookup, so
                            // they are dropped too when the category has no LiveData.
                            resultPromotions[category]?.value =
                                WebServiceResultFailure(application.getString(R.string.msgErreur))
                        }
                    }

                }

                override fun onFailure(
                    call: Call<DataResultWS<PromotionBody>>,
                    t: Throwable
                ) {
                    Log.e("failure", "${t.message}")
                    resultPromotions[category]?.value =
                        WebServiceResultFailure(application.getString(R.string.msgErreur))
                }
            })

    }

    fun scanPromotion(
        auth: String,
        qrCode: String,
        promotion_id: Int
    ) {
        // The client takes promotion_id before qrCode, the reverse of this method's parameter
        // order.
        PromotionsClient.create().scanPromotion(auth, promotion_id,qrCode)
            .enqueue(object :
                Callback<Any> {
                override fun onResponse(
                    call: Call<Any>,
                    response: Response<Any>
                ) {
                    Log.e("azazazazaz promo", response.toString())
                    // The code is read once because it is tested twice: 401 first, then 404 after
                    // a body is found.
                    val responseCode = response.code()
                    if (responseCode == 401) {
                        Log.e("Unauthorized", "deconnexion")
                        MyActivity.unauthorizedObserver.value = WebServiceAnuthorized()
                    } else {
                        var scanList: MutableList<Any> =
                            ArrayList()
                        // Callback<Any> means the body must be cast; the cast to DataResultWS<*>
                        // fixes only the wrapper type.
                        var body: DataResultWS<*>? =
                            response.body() as DataResultWS<*>?
                        if (body == null) {
                            body = ErrorUtils.parseError(response)
                        }

                        if (body != null) {
                            // 404 is tested before status, so a 404 with a parsable body always
                            // becomes WebServiceResultFailureScan with the code 404, whatever
                            // status says, and the return skips the branches below.
                            if (responseCode == 404) {
                                resultScan.value =
                                    WebServiceResultFailureScan(
                                        body.message,
                                        responseCode
                                    )
                                return
                            }
                            if (body.status) {
                                // The List<ScanResult> cast is unchecked because of generic
                                // erasure, so element types are not verified while copying; a null
                                // data throws at !!.
                                for (scanResultStructure in body.data!! as List<ScanResult>)
                                    scanList.add(
                                        scanResultStructure
                                    )
                                Log.d("scanResult", scanList.toString())
                                resultScan.value =
                                    LoadListSuccess("aaa", scanList)
                            } else {
                                resultScan.value =
                                    WebServiceResultFailure(
                                        body.message
                                    )
                            }
                        } else {
                            // A 404 whose error reply cannot be parsed also lands here, so it
                            // arrives as a plain failure without the 404 code.
                            resultScan.value =
                                WebServiceResultFailure(application.getString(R.string.msgErreur))
                        }
                    }

                }

                override fun onFailure(
                    call: Call<Any>,
                    t: Throwable
                ) {
                    Log.e("failure promo", "${t.message}")
                    resultScan.value =
                        WebServiceResultFailure(application.getString(R.string.msgErreur))
                }
            })

    }

    /**
     * Records a scanned qrCode in the history endpoint; only the reply's status and message choose
     * what is posted.
     */
    fun addHistory(
        auth: String,
        qrCode: String
    ) {
        PromotionsClient.create().addHistory(auth, qrCode)
            .enqueue(object :
                Callback<DataResultWS<History>> {
                override fun onResponse(
                    call: Call<DataResultWS<History>>,
                    response: Response<DataResultWS<History>>
                ) {
                    if (response.code() == 401) {
                        Log.e("Unauthorized", "deconnexion")
                        MyActivity.unauthorizedObserver.value = WebServiceAnuthorized()
                    } else {
                        val historyList: MutableList<Any> =
                            ArrayList()
                        var body: DataResultWS<History>? =
                            response.body()
                        if (body == null) {
                            body = ErrorUtils.parseError(response)
                        }
                        if (body != null) {
                            // The status flag alone decides success; the History in data is not
                            // read.
                            if (body.status) {
                                Log.d("scanResult", historyList.toString())
                                resultAddHistory.value =
                                    LoadListSuccess("aaa", historyList)
                            } else {
                                resultAddHistory.value =
                                    WebServiceResultFailure(
                                        body.message
                                    )
                            }
                        } else {
                            resultAddHistory.value =
                                WebServiceResultFailure(application.getString(R.string.msgErreur))
                        }
                    }
                }

                // Transport failures post msgErreur; only the exception message is logged.
                override fun onFailure(
                    call: Call<DataResultWS<History>>,
                    t: Throwable
                ) {
                    Log.e("failure", "${t.message}")
                    resultAddHistory.value =
                        WebServiceResultFailure(application.getString(R.string.msgErreur))
                }
            })

    }

}
