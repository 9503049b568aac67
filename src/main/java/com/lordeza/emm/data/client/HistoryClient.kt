/*
 * Gives paged access to the history endpoint through one HistoryClient that create() builds on
 * first use. loadHistory returns a Call that the caller must enqueue or execute.
 */
package com.lordeza.emm.data.client

import com.lordeza.emm.data.requests.HistoryRequest
import com.lordeza.emm.models.DataResultWS
import com.lordeza.emm.models.HistoryBody
import retrofit2.Call

class HistoryClient() : Client() {

    var historyRequest:HistoryRequest

    companion object {

        @JvmStatic
        var instance: HistoryClient? = null

        fun create():HistoryClient{
            if (instance == null) {
                instance= HistoryClient()
            }
            return instance as HistoryClient
        }
    }


    init {
        historyRequest=retrofit.create(HistoryRequest::class.java)
    }

    /**
     * per_page and page are passed straight through as paging values, with the token prefixed by
     * "Bearer ".
     */
    fun loadHistory(auth:String,per_page:Int,page:Int): Call<DataResultWS<HistoryBody>>{
        return  historyRequest.loadHistory("Bearer $auth", "application/json",per_page,page)
    }


}
