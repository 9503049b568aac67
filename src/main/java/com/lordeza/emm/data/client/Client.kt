package com.lordeza.emm.data.client

import com.lordeza.emm.models.DataResultWS
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Base of every *Client. Each instance builds its retrofit on the base URL current at that moment,
 * so baseUrl must be set (it must end with "/") before the first client is created.
 */
open class Client {

    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    companion object {
        /**
         * Written by the activities that choose the country. BASE_URL reads the same value.
         */
        var baseUrl: String = ""

        val BASE_URL: String
            get() = baseUrl
    }

    /**
     * Reads an error body as the raw DataResultWS, so data is not typed by T. A missing or
     * unreadable body gives null.
     */
    fun <T> parseError(errorBody: ResponseBody?): DataResultWS<T>? {
        val converter = retrofit.responseBodyConverter<DataResultWS<T>>(
            DataResultWS::class.java,
            arrayOfNulls(0)
        )
        return try {
            converter.convert(errorBody!!)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
