/*
 * Declares the promotion endpoints: a paged list filtered by category and optional position,
 * scanning a promotion with a QR code, and recording a scan in the history. Each method sends the
 * Authorization and accept headers and passes its values as query parameters.
 */
package com.lordeza.emm.data.requests

import com.lordeza.emm.models.DataResultWS
import com.lordeza.emm.models.History
import com.lordeza.emm.models.PromotionBody
import com.lordeza.emm.models.ScanResult

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface PromotionsRequest {

    /**
     * latitude and longitude are omitted from the URL when null. category is an Int and is always
     * sent.
     */
    @GET("V2.0/promotions")
    fun loadPromotions(
        @Header("Authorization") auth: String,
        @Header("accept") accept: String,
        @Query("per_page") per_page: Int,
        @Query("category") category: Int,
        @Query("page") page: Int,
        @Query("latitude") latitude: Double?,
        @Query("longitude") longitude: Double?
    ):Call<DataResultWS<PromotionBody>>

    /**
     * Sends the promotion id and the scanned qrCode. The response data is a nullable list of
     * ScanResult.
     */
    @POST("V2.0/client/scan-promotion")
    fun scanPromotion(
         @Header("Authorization") auth: String,
         @Header("accept") accept: String,
         @Query("promotion_id") promotion_id: Int,
         @Query("qrCode") qrCode: String
    ):Call<DataResultWS<List<ScanResult>?>>

    /**
     * Records a history entry from a qrCode alone and returns the created History.
     */
    @POST("V2.0/promotion/add-history")
    fun addHistory(
        @Header("Authorization") auth: String,
        @Header("accept") accept: String,
        @Query("qrCode") qrCode: String
    ):Call<DataResultWS<History>>
}
