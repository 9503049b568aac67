/*
 * Declares one Retrofit GET that returns the list of partner categories. It takes only the
 * Authorization and accept headers.
 */
package com.lordeza.emm.data.requests

import com.lordeza.emm.models.DataResultWS
import com.lordeza.emm.models.PartnerCategories

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header

interface CategoryRequest {

    @GET("V2.0/categories-partners")
    fun loadCategories(
        @Header("Authorization") auth: String,
        @Header("accept") accept: String
    ):Call<DataResultWS<List<PartnerCategories>>>
}
