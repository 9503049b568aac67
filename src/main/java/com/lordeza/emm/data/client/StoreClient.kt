/*
 * Collects the store-level endpoints behind one StoreClient that create() builds on first use.
 * Unlike the other clients, storeLogin and getVersion send no Bearer token. Login sends email and
 * password. getVersion sends the JSON type, the fixed platform value "android" and a store email.
 * Subscriptions and pages require the token.
 */
package com.lordeza.emm.data.client

import com.lordeza.emm.data.requests.StoreRequests
import com.lordeza.emm.models.DataResultWS
import com.lordeza.emm.models.Page
import com.lordeza.emm.models.StoreBody
import com.lordeza.emm.models.Subscription
import com.lordeza.emm.models.VersionApp
import retrofit2.Call

class StoreClient() : Client() {

    var storeRequests:StoreRequests

    companion object {

        @JvmStatic
        var instance: StoreClient? = null

        fun create():StoreClient{
            if (instance == null) {
                instance= StoreClient()
            }
            return instance as StoreClient
        }
    }


    init {
        storeRequests=retrofit.create(StoreRequests::class.java)
    }

    fun storeLogin(email:String,psw:String):Call<DataResultWS<StoreBody>> {
        return  storeRequests.storeLogin(email,psw)
    }

    /**
     * The Call is cast to DataResultWS<*>, so callers must check the data type themselves.
     */
    fun getSubscriptions(auth:String,country_id:Int):Call<DataResultWS<*>> {
        return  storeRequests.getSubscriptions("Bearer $auth","application/json",country_id) as Call<DataResultWS<*>>
    }

    /**
     * slug may be null.
     */
    fun getPages(auth:String,slug:String?):Call<DataResultWS<*>> {
        return  storeRequests.getPages("Bearer $auth","application/json",slug) as Call<DataResultWS<*>>
    }

    fun getVersion(store_auth_email:String):Call<DataResultWS<VersionApp>> {
        return  storeRequests.getVersion("application/json","android",store_auth_email)
    }
}
