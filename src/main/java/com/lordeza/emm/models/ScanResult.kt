/*
 * Carries the result of a scan: partner, promotion and QR code fields decoded by Gson, all
 * nullable and Serializable.
 */
package com.lordeza.emm.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only displayCode defaults to an empty string. That default survives when the key is missing, but
 * an explicit JSON null still replaces it. Both expired and promotion_date_end stay raw strings
 * left for callers to interpret.
 */
data class ScanResult(
    @Expose
    @SerializedName("partner_id")
    var partner_id: Int? = null,
    @Expose
    @SerializedName("partner_name")
    val partner_name: String? = null,
    @Expose
    @SerializedName("promotion_id")
    val promotion_id: Int? = null,
    @Expose
    @SerializedName("promotion_title")
    val promotion_title: String? = null,
    @Expose
    @SerializedName("promotion_discount")
    val promotion_discount: Int? = null,
    @Expose
    @SerializedName("promotion_date_end")
    val promotion_date_end: String? = null,
    @Expose
    @SerializedName("qrCode")
    val qrCode: String? = null,
    @Expose
    @SerializedName("expired")
    val expired: String? = null,
    @Expose
    @SerializedName("displayCode")
    val displayCode: String? = ""
) : Serializable
