/*
 * Requests one page of history from a web service and publishes the outcome through resultHistory.
 * The call to loadHistory passes the page size and page number straight to the client and enqueues
 * the request. The callback maps the reply to a failure with either a generic or a server message,
 * or to a success. A 401 reply is reported to MyActivity.unauthorizedObserver instead.
 */
package com.lordeza.emm.repositories

import android.app.Application
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.lordeza.emm.R
import com.lordeza.emm.data.client.HistoryClient
import com.lordeza.emm.models.DataResultWS
import com.lordeza.emm.models.ErrorUtils
import com.lordeza.emm.models.HistoryBody
import com.lordeza.emm.models.LoadListSuccess
import com.lordeza.emm.models.WebServiceAnuthorized
import com.lordeza.emm.models.WebServiceResult
import com.lordeza.emm.models.WebServiceResultFailure
import com.lordeza.emm.ui.activities.MyActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HistoryRepository(val application: Application) {

    /**
     * Holds the outcome of the last completed page request, and a 401 reply does not update it.
     */
    var resultHistory: MutableLiveData<WebServiceResult> = MutableLiveData()

    fun loadHistory(auth: String, per_page: Int, page: Int) {
        // Logs the paging arguments at error level before each request.
        Log.e("loadHistory", "perPage=$per_page page=$page")
        HistoryClient.create().loadHistory(auth, per_page, page).enqueue(
            object : Callback<DataResultWS<HistoryBody>> {

                override fun onFailure(call: Call<DataResultWS<HistoryBody>>, t: Throwable) {
                    Log.e("failure", "${t.message}")
                    resultHistory.value =
                        WebServiceResultFailure(application.getString(R.string.msgErreur))
                }

                override fun onResponse(
                    call: Call<DataResultWS<HistoryBody>>,
                    response: Response<DataResultWS<HistoryBody>>
                ) {

                    // The early return means the page request produces no value in resultHistory.
                    if (response.code() == 401) {
                        Log.e("Unauthorized", "deconnexion")
                        MyActivity.unauthorizedObserver.value = WebServiceAnuthorized()
                        return
                    }

                    val historyList: MutableList<HistoryBody> = mutableListOf()

                    // Error responses carry no body(), so the parsed error body supplies the
                    // status and message, and null means neither could be read.
                    val dataResultWS = response.body() ?: ErrorUtils.parseError(response.errorBody())

                    if (dataResultWS != null) {
                        if (dataResultWS.status) {
                            // The single HistoryBody is wrapped in a one-element list so it fits
                            // LoadListSuccess, and a true status with null data throws here.
                            historyList.add(dataResultWS.data!!)
                            Log.d("promotionsList", historyList.toString())
                            resultHistory.value = LoadListSuccess("aaa", historyList)
                        } else {
                            resultHistory.value =
                                WebServiceResultFailure(dataResultWS.message)
                        }
                    } else {
                        resultHistory.value =
                            WebServiceResultFailure(application.getString(R.string.msgErreur))
                    }
                }

            }
        )


    }
}
