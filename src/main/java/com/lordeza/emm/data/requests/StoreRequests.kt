/*
 * Declares the store endpoints. getVersion and storeLogin send no Authorization header, while the
 * subscription and page lookups do.
 */
package com.lordeza.emm.data.requests

import com.lordeza.emm.models.DataResultWS
import com.lordeza.emm.models.Page
import com.lordeza.emm.models.StoreBody
import com.lordeza.emm.models.Subscription
import com.lordeza.emm.models.VersionApp

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface StoreRequests {
    /**
     * A POST with all values in the query. Each nullable parameter is dropped from the URL when it
     * is null.
     */
    @POST("V2.0/getVersion")
    fun getVersion(
        @Header("accept") accept: String?,
        @Query("os") os: String?,
        @Query("store_auth_email") store_auth_email: String?
    ):Call<DataResultWS<VersionApp>>

    @FormUrlEncoded
    @POST("V2.0/store/login")
    fun storeLogin(
        @Field("store_auth_email") email: String?,
        @Field("store_auth_password") password: String?
        )
    : Call<DataResultWS<StoreBody>>


    /**
     * Lists subscriptions for a country id. The Call, the result wrapper and the list are each
     * declared nullable.
     */
    @GET("V2.0/subscriptions")
    fun getSubscriptions(
        @Header("Authorization") auth: String,
        @Header("accept") accept: String,
        @Query("country_id") country_id: Int
    )
            : Call<DataResultWS<List<Subscription>?>?>?

    @GET("V2.0/pages")
    fun getPages(
        @Header("Authorization") auth: String,
        @Header("accept") accept: String,
        @Query("page_slug") slug: String?
    )
            : Call<DataResultWS<List<Page>?>?>?

}
