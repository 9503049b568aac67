/*
 * Holds a city's id and name as read from JSON by Gson; city_id falls back to 0.
 */
package com.lordeza.emm.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class City (
    @SerializedName("city_id")
    @Expose
    var city_id: Int = 0,

    @SerializedName("city_name")
    @Expose
    val city_name: String
) : Serializable
