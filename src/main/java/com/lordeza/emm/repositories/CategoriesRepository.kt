/*
 * Loads partner categories over a web service and stores the result in resultCategories. The
 * request is enqueued, and the callback reduces every reply to one WebServiceResult. A failed call
 * or an envelope that cannot be read gives the generic error string, and a false status gives the
 * server's message. A 401 reply is routed to the app-wide MyActivity.unauthorizedObserver and
 * skips the result.
 */
package com.lordeza.emm.repositories

import android.app.Application
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.lordeza.emm.R
import com.lordeza.emm.data.client.CategoriesClient
import com.lordeza.emm.models.DataResultWS
import com.lordeza.emm.models.ErrorUtils
import com.lordeza.emm.models.LoadListSuccess
import com.lordeza.emm.models.PartnerCategories
import com.lordeza.emm.models.WebServiceAnuthorized
import com.lordeza.emm.models.WebServiceResult
import com.lordeza.emm.models.WebServiceResultFailure
import com.lordeza.emm.ui.activities.MyActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CategoriesRepository(val application: Application) {

    /**
     * Observers see only the most recent result, because each completed load replaces it, except
     * after a 401.
     */
    var resultCategories: MutableLiveData<WebServiceResult> = MutableLiveData()

    fun loadCategories(auth: String) {
        // The call runs asynchronously, so loadCategories returns before resultCategories changes.
        CategoriesClient.create().loadCategories(auth).enqueue(
            object : Callback<DataResultWS<List<PartnerCategories>>> {

                override fun onFailure(call: Call<DataResultWS<List<PartnerCategories>>>, t: Throwable) {
                    Log.e("failure", "${t.message}")
                    resultCategories.value =
                        WebServiceResultFailure(application.getString(R.string.msgErreur))
                }

                override fun onResponse(
                    call: Call<DataResultWS<List<PartnerCategories>>>,
                    response: Response<DataResultWS<List<PartnerCategories>>>
                ) {

                    // Unauthorized is handled before the body is examined, and resultCategories
                    // keeps its earlier value.
                    if (response.code() == 401) {
                        Log.e("Unauthorized", "deconnexion")
                        MyActivity.unauthorizedObserver.value = WebServiceAnuthorized()
                        return
                    }

                    val categoriesList: MutableList<PartnerCategories> = mutableListOf()

                    // If body() is null, as it is for error codes, the error body is parsed so its
                    // status and message can still be used.
                    val dataResultWS = response.body() ?: ErrorUtils.parseError(response.errorBody())

                    if (dataResultWS != null) {
                        if (dataResultWS.status) {
                            // This copies the server list into a fresh mutable list, and the !!
                            // assumes that a true status always carries data.
                            for (data in dataResultWS.data!!)
                                categoriesList.add(data)
                            Log.d("categoriesList", categoriesList.toString())
                            resultCategories.value = LoadListSuccess("aaa", categoriesList)
                        } else {
                            resultCategories.value =
                                WebServiceResultFailure(dataResultWS.message)
                        }
                    } else {
                        resultCategories.value =
                            WebServiceResultFailure(application.getString(R.string.msgErreur))
                    }
                }

            }
        )


    }
}
