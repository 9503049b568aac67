/*
 * Declares a paged Retrofit GET for the client's promotions history. per_page sets the page size
 * and page selects which page to return.
 */
package com.lordeza.emm.data.requests

import com.lordeza.emm.models.DataResultWS
import com.lordeza.emm.models.HistoryBody

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface HistoryRequest {
    @GET("V2.0/client/promotions-history")
    fun loadHistory(
        @Header("Authorization") auth: String,
        @Header("accept") accept: String,
        @Query("per_page") per_page:Int,
        @Query("page") page:Int
    ): Call<DataResultWS<HistoryBody>>
}
