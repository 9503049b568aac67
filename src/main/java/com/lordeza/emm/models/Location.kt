/*
 * Gson maps each partner_location JSON key onto the field of the same name.
 */
package com.lordeza.emm.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only the id has a default, and Gson skips it here, so a missing key leaves its field unset.
 */
data class Location(
        @Expose
        @SerializedName("partner_location_id")
        var partner_location_id : Int = 0,
        @Expose
        @SerializedName("partner_location_nom")
        val partner_location_nom : String,
        @Expose
        @SerializedName("partner_location_gps")
        val partner_location_gps : String,
        @Expose
        @SerializedName("partner_location_addr")
        val partner_location_addr : String): Serializable
