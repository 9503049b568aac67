/*
 * Wraps the Retrofit-built CartoucheRequest service in one shared CartoucheClient that create()
 * builds on first use. Callers then use loadCartouches, which adds the Bearer prefix to the token
 * and the JSON content type before delegating.
 */
package com.lordeza.emm.data.client

import com.lordeza.emm.data.requests.CartoucheRequest
import com.lordeza.emm.models.Cartouche
import com.lordeza.emm.models.DataResultWS
import retrofit2.Call

class CartoucheClient() : Client() {

    var cartoucheRequest:CartoucheRequest

    companion object {

        @JvmStatic
        var instance: CartoucheClient? = null

        fun create():CartoucheClient{
            if (instance == null) {
                instance= CartoucheClient()
            }
            return instance as CartoucheClient
        }
    }


    init {
        cartoucheRequest=retrofit.create(CartoucheRequest::class.java)
    }

    /**
     * latitude and longitude may be null and are passed on as given; the returned Call has not run
     * yet.
     */
    fun loadCartouches(auth:String, type:String, location:String,latitude:Double?,longitude:Double?):Call<DataResultWS<List<Cartouche>>> {
        return  cartoucheRequest.loadCartouches("Bearer $auth", "application/json",type,location,latitude,longitude)
    }
}
