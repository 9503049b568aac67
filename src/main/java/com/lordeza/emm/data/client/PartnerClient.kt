/*
 * Groups the partner endpoints behind one PartnerClient that create() builds on first use; init
 * gets its PartnerRequest implementation from the inherited retrofit. Each method adds "Bearer "
 * to the token and sets the JSON type before delegating. Each returns a Call that has not run yet.
 */
package com.lordeza.emm.data.client

import com.lordeza.emm.data.requests.PartnerRequest
import com.lordeza.emm.models.DataResultWS
import com.lordeza.emm.models.DataResultWSNoData
import com.lordeza.emm.models.PartnerBody
import com.lordeza.emm.models.PartnerLocalisation
import retrofit2.Call

class PartnerClient() : Client() {

    var partnerRequest:PartnerRequest

    companion object {

        @JvmStatic
        var instance: PartnerClient? = null

        fun create():PartnerClient{
            if (instance == null) {
                instance= PartnerClient()
            }
            return instance as PartnerClient
        }
    }


    init {
        partnerRequest=retrofit.create(PartnerRequest::class.java)
    }

    fun loadPartner(auth:String,partner:Int,lat:Double,lng:Double):Call<DataResultWS<PartnerBody>>{
        return  partnerRequest.loadPartner("Bearer $auth", "application/json",partner,lat,lng)
    }
    /**
     * Coordinates and distance are sent as strings, and categories may be null. The result is cast
     * to Call<Any>, so the caller must read the body shape itself.
     */
    fun loadPartnerLocation(auth:String,lat:String,lng:String,distance:String,categories:String?):Call<Any>{
        return  partnerRequest.loadPartnerLocation("Bearer $auth", "application/json",lat,lng,distance,categories) as Call<Any>
    }
    fun devenirPartenaire(auth:String,partner_name:String,prenom:String,nom:String,city:Int,tel:String):Call<DataResultWSNoData>{
        return  partnerRequest.devenirPartenaire("Bearer $auth", "application/json",partner_name,prenom,nom,city,tel)
    }


}
