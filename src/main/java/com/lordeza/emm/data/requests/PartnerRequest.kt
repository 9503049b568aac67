/*
 * Declares the partner endpoints: a request to create a partner manager, details of one partner,
 * and nearby partner locations. All inputs go in the URL as query parameters, except the partner
 * id, which Retrofit puts into the {partner} path segment.
 */
package com.lordeza.emm.data.requests

import com.lordeza.emm.models.DataResultWS
import com.lordeza.emm.models.DataResultWSNoData
import com.lordeza.emm.models.PartnerBody
import com.lordeza.emm.models.PartnerLocalisation

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PartnerRequest {

    /**
     * A POST whose values all travel as query parameters, so no request body is built. The city is
     * sent as an integer id.
     */
    @POST("V2.0/create-manager")
    fun devenirPartenaire(
        @Header("Authorization") auth: String,
        @Header("accept") accept: String,
        @Query("partner_name") partner_name: String,
        @Query("manager_partner_first_name") prenom: String,
        @Query("manager_partner_last_name") nom: String,
        @Query("manager_partner_city") city: Int,
        @Query("manager_partner_phone") tel: String,
    ):Call<DataResultWSNoData>


    /**
     * For example, partner 12 requests V2.0/partner/12 with the latitude and longitude appended to
     * the query.
     */
    @GET("V2.0/partner/{partner}")
    fun loadPartner(
        @Header("Authorization") auth: String,
        @Header("accept") accept: String,
        @Path("partner")partner:Int,
        @Query("latitude") latitude:Double,
        @Query("longitude") longitude:Double
    ):Call<DataResultWS<PartnerBody>>

     /**
      * The coordinates and distance are passed as strings. categories is nullable, and Retrofit
      * leaves it out when it is null, so no category filter is sent.
      */
     @GET("V2.0/partners-locations")
     fun loadPartnerLocation(
         @Header("Authorization") auth: String,
         @Header("accept") accept: String,
         @Query("latitude") latitude: String,
         @Query("longitude") longitude: String,
         @Query("distance") distance: String,
         @Query("categories") categories: String?
     ):Call<DataResultWS<List<PartnerLocalisation>>>
}
