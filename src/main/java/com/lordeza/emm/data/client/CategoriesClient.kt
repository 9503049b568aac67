/*
 * Exposes the partner-category list through one shared CategoriesClient that create() builds on
 * first use. Its init asks the inherited retrofit for a CategoryRequest implementation.
 * loadCategories returns a Call that has not run yet.
 */
package com.lordeza.emm.data.client

import com.lordeza.emm.data.requests.CategoryRequest
import com.lordeza.emm.models.DataResultWS
import com.lordeza.emm.models.PartnerCategories
import retrofit2.Call

class CategoriesClient() : Client() {

    var categoryRequest:CategoryRequest

    companion object {

        @JvmStatic
        var instance: CategoriesClient? = null

        fun create():CategoriesClient{
            if (instance == null) {
                instance= CategoriesClient()
            }
            return instance as CategoriesClient
        }
    }


    init {
        categoryRequest=retrofit.create(CategoryRequest::class.java)
    }

    /**
     * The token goes out as "Bearer <auth>" with the JSON type.
     */
    fun loadCategories(auth:String): Call<DataResultWS<List<PartnerCategories>>>{
        return  categoryRequest.loadCategories("Bearer $auth", "application/json")
    }


}
