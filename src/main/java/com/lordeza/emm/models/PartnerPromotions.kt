/*
 * Describes one promotion, tied to a partner by partner_id, with title, description, discount,
 * stores, start and end dates and several flags, each read from the JSON key named in
 * @SerializedName and serializable through Java object serialization.
 */
package com.lordeza.emm.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Flags such as promotion_active, promotion_cumulable and use_codes are Ints rather than Booleans,
 * and both dates stay raw Strings; web_scan alone is nullable, defaulting to 0 like promotion_id
 * when a Kotlin caller omits it.
 */
data class PartnerPromotions(
        @SerializedName("promotion_id")
        @Expose
        var promotion_id: Int = 0,

        @SerializedName("partner_id")
        @Expose
        val partner_id : Int,

        @SerializedName("promotion_title")
        @Expose
        val promotion_title : String,

        @SerializedName("promotion_desc")
        @Expose
        val promotion_desc : String,

        @SerializedName("promotion_discount_type")
        @Expose
        val promotion_discount_type : Int,

        @SerializedName("promotion_discount")
        @Expose
        val promotion_discount : Int,

        @SerializedName("promotion_stores")
        @Expose
        val promotion_stores : String,

        @SerializedName("promotion_active")
        @Expose
        val promotion_active : Int,

        @SerializedName("promotion_cumulable")
        @Expose
        val promotion_cumulable : Int,

        @SerializedName("promotion_date_start")
        @Expose
        val promotion_date_start : String,

        @SerializedName("promotion_date_end")
        @Expose
        val promotion_date_end : String,

        @SerializedName("use_codes")
        @Expose
        val use_codes : Int,

        @SerializedName("web_scan")
        @Expose
        val web_scan : Int? = 0

) : Serializable
