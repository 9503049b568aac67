/*
 * Runs the store web service calls (login, subscriptions, pages and app version) and publishes
 * each outcome into its own LiveData field. Each method builds a client with StoreClient.create()
 * and enqueues an asynchronous Retrofit call. Its callback turns the response into a
 * WebServiceResult: a success type when status is true, WebServiceResultFailure with the server
 * message when it is false, and the generic R.string.msgErreur text when nothing can be read. When
 * the regular body is missing, the error body is parsed with the converter from
 * ErrorUtils.retrofit, so error payloads still reach observers. The subscriptions, pages and
 * version calls send an HTTP 401 to MyActivity.unauthorizedObserver instead of updating their own
 * field.
 */
package com.lordeza.emm.repositories

import android.app.Application
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.lordeza.emm.R
import com.lordeza.emm.data.client.StoreClient
import com.lordeza.emm.models.DataResultWS
import com.lordeza.emm.models.ErrorUtils
import com.lordeza.emm.models.LoadListSuccess
import com.lordeza.emm.models.LoginSuccess
import com.lordeza.emm.models.Page
import com.lordeza.emm.models.StoreBody
import com.lordeza.emm.models.VersionApp
import com.lordeza.emm.models.WebServiceAnuthorized
import com.lordeza.emm.models.WebServiceResult
import com.lordeza.emm.models.WebServiceResultFailure
import com.lordeza.emm.models.versionSuccess
import com.lordeza.emm.ui.activities.MyActivity

import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StoreRepositories(val application: Application) {
    /**
     * Each field holds only the latest outcome of one call, so a newer response replaces the older
     * value for later observers.
     */
    var resultStoreLogin: MutableLiveData<WebServiceResult> = MutableLiveData()
    var resultSubscriptions: MutableLiveData<WebServiceResult> = MutableLiveData()
    var resultPages: MutableLiveData<WebServiceResult> = MutableLiveData()
    var resultVersion: MutableLiveData<WebServiceResult> = MutableLiveData()

    /**
     * Has no 401 branch, unlike the other methods: an unauthorized login goes through error-body
     * parsing and ends up in resultStoreLogin as a failure.
     */
    fun storeLogin(email:String, psw:String){
        val webServiceStore = StoreClient.create()
        var call = webServiceStore.storeLogin(email,psw)
        call.enqueue(object : Callback<DataResultWS<StoreBody>>{
            override fun onResponse(call: Call<DataResultWS<StoreBody>>, response: Response<DataResultWS<StoreBody>>) {
                var resultTicket = response.body()
                if (resultTicket==null){
                    // No regular body: try to read the result from the error body
                    val converter = ErrorUtils.retrofit.responseBodyConverter<DataResultWS<StoreBody>>(
                        DataResultWS::class.java,
                        arrayOfNulls<Annotation>(0)
                    )
                    // Both !! operators throw inside the try when the error body or its converted
                    // value is null, so every unreadable case becomes null and leads to the
                    // generic message below.
                    resultTicket = try {
                        converter.convert(response.errorBody()!!)!!
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }

                }
                // Logs the parsed result, including the null that follows a failed error-body
                // parse.
                Log.e("login_store","${resultTicket}")
                // A null here means neither the body nor the error body gave a DataResultWS, for
                // example when the error body is not JSON in that shape.
                if (resultTicket!=null){
                    if(resultTicket.status) {
                        Log.e("login_store", "${resultTicket.toString()}")
                        resultStoreLogin.value = LoginSuccess(resultTicket.data!!)
                    }else{
                        // The server's message is passed to observers as is, without the localized
                        // fallback.
                        resultStoreLogin.value = WebServiceResultFailure(resultTicket.message)
                    }
                }else
                    resultStoreLogin.value = WebServiceResultFailure(application.getString(R.string.msgErreur))

            }

            // Covers network failures and exceptions thrown while the call runs or its response is
            // converted, as Retrofit defines onFailure.
            override fun onFailure(call: Call<DataResultWS<StoreBody>>, t: Throwable) {
                Log.e("failure", "${t.message}")
                // Login always reports the generic localized text here and never t.message.
                resultStoreLogin.setValue(WebServiceResultFailure(application.getString(R.string.msgErreur)))
            }
        })
    }

    /**
     * The response uses a star projection, so data stays untyped and goes straight into
     * LoadListSuccess without a cast.
     */
    fun getSubscriptions(auth:String, countryId: Int){
        val webServiceStore = StoreClient.create()
        var call = webServiceStore.getSubscriptions(auth,countryId)
        call.enqueue(object : Callback<DataResultWS<*>>{
            override fun onResponse(
                call: Call<DataResultWS<*>>,
                response: Response<DataResultWS<*>>
            ) {
                // Checked before the body is read. The return leaves resultSubscriptions unchanged
                // for this call, so its observers keep seeing the previous value.
                if(response.code()==401){
                    Log.e("Unauthorized","deconnexion")
                    MyActivity.unauthorizedObserver.value = WebServiceAnuthorized()
                    return
                }
                var resultCatalogue = response.body()
                if (resultCatalogue==null){
                    // No regular body: try to read the result from the error body
                    val converter = ErrorUtils.retrofit.responseBodyConverter<DataResultWS<*>>(
                        DataResultWS::class.java,
                        arrayOfNulls<Annotation>(0)
                    )
                    resultCatalogue = try {
                        // Same fallback as in login: a null error body or a failed conversion
                        // becomes null.
                        converter.convert(response.errorBody()!!)!!
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }

                }
                if (resultCatalogue!=null){
                    if(resultCatalogue.status) {
                        // Uses the same "aaa" tag that getPages passes to LoadListSuccess.
                        resultSubscriptions.value = LoadListSuccess("aaa",resultCatalogue.data!!)
                    }else{
                        resultSubscriptions.value = WebServiceResultFailure(resultCatalogue.message)
                    }
                }else
                    resultSubscriptions.value = WebServiceResultFailure(application.getString(R.string.msgErreur))
            }

            override fun onFailure(call: Call<DataResultWS<*>>, t: Throwable) {
                Log.e("failure", "${t.message}")
                // Unlike login, this passes the exception message to observers, or the generic one
                // when the exception has none.
                resultSubscriptions.value = WebServiceResultFailure(t.message ?: application.getString(R.string.msgErreur))
            }
        })
    }

    /**
     * slug is nullable and is forwarded to the client unchanged.
     */
    fun getPages(auth:String, slug:String?){
        val webServiceStore = StoreClient.create()
        var call = webServiceStore.getPages(auth,slug)
        call.enqueue(object : Callback<DataResultWS<*>>{
            override fun onResponse(
                call: Call<DataResultWS<*>>,
                response: Response<DataResultWS<*>>
            ) {
                // Same 401 handling as getSubscriptions, so resultPages is not touched for an
                // unauthorized response.
                if(response.code()==401){
                    Log.e("Unauthorized","deconnexion")
                    MyActivity.unauthorizedObserver.value = WebServiceAnuthorized()
                    return
                }
                // A new list is created for each response, so results from earlier calls are never
                // mixed in.
                var listPages = ArrayList<Page>()
                var pagesResult = response.body()
                if (pagesResult==null){
                    // No regular body: try to read the result from the error body
                    val converter = ErrorUtils.retrofit.responseBodyConverter<DataResultWS<*>>(
                        DataResultWS::class.java,
                        arrayOfNulls<Annotation>(0)
                    )
                    pagesResult = try {
                        converter.convert(response.errorBody()!!)!!
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }

                }
                if (pagesResult!=null){
                    if(pagesResult.status) {
                        // The cast is unchecked because of type erasure: it confirms only that
                        // data is a List before each element is copied into listPages.
                        for (page in pagesResult.data!! as List<Page>) {
                            listPages.add(page)
                        }
                        // An empty data list still counts as success and posts an empty list.
                        resultPages.value = LoadListSuccess("aaa", listPages)
                    }else{
                        resultPages.value = WebServiceResultFailure(pagesResult.message)
                    }
                }else
                    resultPages.setValue(WebServiceResultFailure(application.getString(R.string.msgErreur)))

            }

            override fun onFailure(call: Call<DataResultWS<*>>, t: Throwable) {
                Log.e("failure", "${t.message}")
                // Takes the exception message when there is one, otherwise the generic localized
                // text, the same as getSubscriptions.
                resultPages.value = WebServiceResultFailure(t.message ?: application.getString(R.string.msgErreur))
            }
        })
    }

    /**
     * Only the email is sent; the typed VersionApp response makes data usable without a cast.
     */
    fun getVersion(store_auth_email:String){
        val webServiceStore = StoreClient.create()
        var call = webServiceStore.getVersion(store_auth_email)
        call.enqueue(object : Callback<DataResultWS<VersionApp>>{
            override fun onResponse(
                call: Call<DataResultWS<VersionApp>>,
                response: Response<DataResultWS<VersionApp>>
            ) {
                // A 401 signals MyActivity.unauthorizedObserver and leaves resultVersion
                // unchanged.
                if(response.code()==401){
                    Log.e("Unauthorized","deconnexion")
                    MyActivity.unauthorizedObserver.value = WebServiceAnuthorized()
                    return
                }
                var result = response.body()
                if (result==null){
                    // No regular body: try to read the result from the error body
                    val converter = ErrorUtils.retrofit.responseBodyConverter<DataResultWS<VersionApp>>(
                        DataResultWS::class.java,
                        arrayOfNulls<Annotation>(0)
                    )
                    result = try {
                        // Parses the error body into the typed version result; null on any
                        // failure.
                        converter.convert(response.errorBody()!!)!!
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }

                }
                if (result!=null){
                    // Logs the parsed result only when one was obtained.
                    Log.e("getVersion","result=${result}")
                    if(result.status) {
                        // versionSuccess wraps the VersionApp taken from data when the server
                        // reports success.
                        resultVersion.value = versionSuccess(result.data!!)
                    }else{
                        resultVersion.value = WebServiceResultFailure(result.message)
                    }
                }else
                    resultVersion.value = WebServiceResultFailure(application.getString(R.string.msgErreur))

            }

            override fun onFailure(call: Call<DataResultWS<VersionApp>>, t: Throwable) {
                // Prints the full stack trace here, while the other failure handlers log only the
                // message.
                t.printStackTrace()
                resultVersion.value = WebServiceResultFailure(t.message ?: application.getString(R.string.msgErreur))
            }
        })
    }
}
