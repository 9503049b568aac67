/*
 * Declares one Retrofit GET that loads cartridges filtered by type and location. latitude and
 * longitude are nullable, and Retrofit drops each one from the URL when it is null.
 */
package com.lordeza.emm.data.requests

import com.lordeza.emm.models.Cartouche
import com.lordeza.emm.models.DataResultWS

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface CartoucheRequest {
    @GET("V2.0/cartridges")
    fun loadCartouches(
        @Header("Authorization") auth: String,
        @Header("accept") accept: String,
        @Query("type") type: String,
        @Query("location") location: String,
        @Query("latitude") latitude: Double?,
        @Query("longitude") longitude: Double?
    )
    : Call<DataResultWS<List<Cartouche>>>

}
