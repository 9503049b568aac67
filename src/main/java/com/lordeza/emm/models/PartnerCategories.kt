/*
 * Holds one partner category read from JSON, each property bound to its key by @SerializedName,
 * and Serializable so instances can go through Java object serialization.
 */
package com.lordeza.emm.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only the color may be null; name and icon are non-null Strings, and the id's default of 0
 * applies only when Kotlin code omits it.
 */
data class PartnerCategories(
        @SerializedName("partner_category_id")
        @Expose
        var partner_category_id: Int = 0,

        @SerializedName("partner_category_name")
        @Expose
        val partner_category_name : String,

        @SerializedName("partner_category_icon")
        @Expose
        val partner_category_icon : String,

        @SerializedName("partner_category_color")
        @Expose
        val partner_category_color : String?

) : Serializable
