/*
 * Parses the error body of a failed Retrofit response into type T, or returns null.
 */
package com.lordeza.emm.models

import com.lordeza.emm.data.client.Client
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ErrorUtils {
    companion object : Client() {
        /**
         * Reified T supplies T::class.java to the Gson converter.
         */
        inline fun <reified T> parseError(response: Response<*>): T? {
            val converter = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .responseBodyConverter<T>(T::class.java, arrayOf())
            // A missing body or a null conversion fails the !! and, like any parse error, yields
            // null.
            return try {
                converter.convert(response.errorBody()!!)!!
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
