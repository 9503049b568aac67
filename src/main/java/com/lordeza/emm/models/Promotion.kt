/*
 * Describes a partner promotion parsed by Gson from JSON, with every property nullable and bound
 * to its serialized key. Being Serializable, it can travel through Java serialization.
 */
package com.lordeza.emm.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor that Gson can use, and keys
 * absent from the JSON end up null.
 */
data class Promotion(
    @Expose
    @SerializedName("partner_id")
    var partner_id: Int? = null,
    @Expose
    @SerializedName("partner_logo")
    val partner_logo: String? = null,
    @Expose
    @SerializedName("partner_name")
    val partner_name: String? = null,
    @Expose
    @SerializedName("partner_location_gps")
    val partner_location_gps: String? = null,
    @Expose
    @SerializedName("partner_category_name")
    val partner_category_name: String? = null,
    @Expose
    @SerializedName("discount")
    val discount: Int? = null,
    @Expose
    @SerializedName("distance")
    val distance: Int? = null,
    @Expose
    @SerializedName("discount_type")
    val discount_type: Int? = null,
) : Serializable
