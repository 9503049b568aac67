/*
 * Pairs a partner with one of its locations, carrying the partner's logo, the location's name,
 * address and GPS text, and a category color, each read from the JSON key named in
 * @SerializedName; Serializable permits Java object serialization.
 */
package com.lordeza.emm.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The GPS position is kept as one String and is not parsed here; every field except partner_id
 * must be passed to the constructor.
 */
data class PartnerLocalisation(
        @SerializedName("partner_id")
        @Expose
        var partner_id: Int = 0,

        @SerializedName("partner_logo")
        @Expose
        val partner_logo: String,

        @SerializedName("partner_location_id")
        @Expose
        val partner_location_id: Int,

        @SerializedName("partner_location_nom")
        @Expose
        val partner_location_nom: String,

        @SerializedName("partner_location_gps")
        @Expose
        val partner_location_gps: String,

        @SerializedName("partner_location_addr")
        @Expose
        val partner_location_addr: String,

        @SerializedName("partner_category_color")
        @Expose
        val partner_category_color: String

) : Serializable
