/*
 * Fetches cartouches from a web service asynchronously and publishes each outcome to
 * resultCartouche for observers. The callback of loadCartouches maps a transport failure, an
 * unreadable reply or a false status to WebServiceResultFailure, and a true status to
 * LoadListSuccess. A 401 reply bypasses resultCartouche and is signalled through the shared
 * MyActivity.unauthorizedObserver.
 */
package com.lordeza.emm.repositories

import android.app.Application
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.lordeza.emm.R
import com.lordeza.emm.data.client.CartoucheClient
import com.lordeza.emm.models.Cartouche
import com.lordeza.emm.models.DataResultWS
import com.lordeza.emm.models.ErrorUtils
import com.lordeza.emm.models.LoadListSuccess
import com.lordeza.emm.models.WebServiceAnuthorized
import com.lordeza.emm.models.WebServiceResult
import com.lordeza.emm.models.WebServiceResultFailure
import com.lordeza.emm.ui.activities.MyActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CartoucheRepository(val application: Application) {

    /**
     * Keeps only the latest outcome, so each load overwrites it, while a 401 reply leaves the
     * previous value in place.
     */
    var resultCartouche: MutableLiveData<WebServiceResult> = MutableLiveData()

    fun loadCartouches(
        auth: String,
        type: String,
        location: String,
        latitude: Double?,
        longitude: Double?
    ) {
        // A new client is built for every load, and null coordinates are passed on unchanged.
        CartoucheClient.create().loadCartouches(auth, type, location, latitude, longitude).enqueue(
            object : Callback<DataResultWS<List<Cartouche>>> {

                override fun onFailure(call: Call<DataResultWS<List<Cartouche>>>, t: Throwable) {
                    Log.e("failure", "${t.message}")
                    // The user sees the generic string resource, and the exception text only
                    // reaches the log.
                    resultCartouche.value =
                        WebServiceResultFailure(application.getString(R.string.msgErreur))
                }

                override fun onResponse(
                    call: Call<DataResultWS<List<Cartouche>>>,
                    response: Response<DataResultWS<List<Cartouche>>>
                ) {

                    // This returns before the body is read, so observers of resultCartouche get no
                    // value for this call.
                    if (response.code() == 401) {
                        Log.e("Unauthorized", "deconnexion")
                        MyActivity.unauthorizedObserver.value = WebServiceAnuthorized()
                        return
                    }

                    val cartoucheList: MutableList<Cartouche> = mutableListOf()

                    // A non-2xx reply has no body, so the error body is parsed into the same
                    // envelope to keep the server's status and message.
                    val dataResultWS = response.body() ?: ErrorUtils.parseError(response.errorBody())

                    if (dataResultWS != null) {
                        if (dataResultWS.status) {
                            // A true status requires non-null data, or the !! throws inside the
                            // callback, and an empty list still counts as success.
                            for (data in dataResultWS.data!!)
                                cartoucheList.add(data)
                            Log.d("cartoucheList", cartoucheList.toString())
                            resultCartouche.value = LoadListSuccess("aaa", cartoucheList)
                        } else {
                            resultCartouche.value =
                                WebServiceResultFailure(dataResultWS.message)
                        }
                    } else {
                        resultCartouche.value =
                            WebServiceResultFailure(application.getString(R.string.msgErreur))
                    }
                }

            }
        )


    }
}
