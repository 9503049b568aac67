/*
 * Wraps the promotion endpoints in one PromotionsClient that create() builds on first use. It
 * lists promotions, scans one with a QR code, and records a history entry for a code. Every call
 * adds the Bearer prefix and JSON type and returns a Call that has not run yet.
 */
package com.lordeza.emm.data.client

import com.lordeza.emm.data.requests.PromotionsRequest
import com.lordeza.emm.models.DataResultWS
import com.lordeza.emm.models.History
import com.lordeza.emm.models.PromotionBody
import com.lordeza.emm.models.ScanResult
import retrofit2.Call

class PromotionsClient() : Client() {

    var promotionsRequest:PromotionsRequest

    companion object {

        @JvmStatic
        var instance: PromotionsClient? = null

        fun create():PromotionsClient{
            if (instance == null) {
                instance= PromotionsClient()
            }
            return instance as PromotionsClient
        }
    }


    init {
        promotionsRequest=retrofit.create(PromotionsRequest::class.java)
    }

    /**
     * lat and lng may be null; they are forwarded as given along with per_page, category and page.
     */
    fun loadPromotions(auth:String,per_page:Int,category:Int,page:Int,lat:Double?,lng:Double?): Call<DataResultWS<PromotionBody>>{
        return  promotionsRequest.loadPromotions("Bearer $auth", "application/json",per_page,category,page,lat,lng)
    }

    /**
     * Returned as Call<Any>, so the caller decides how to read the response body.
     */
    fun scanPromotion(auth:String,promotion_id:Int,qrCode:String):Call<Any>{
        return  promotionsRequest.scanPromotion("Bearer $auth", "application/json",promotion_id,qrCode) as Call<Any>
    }
    fun addHistory(auth:String,qrCode:String):Call<DataResultWS<History>>{
        return  promotionsRequest.addHistory("Bearer $auth", "application/json",qrCode)
    }

}
