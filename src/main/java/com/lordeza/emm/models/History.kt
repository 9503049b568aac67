/*
 * Models one history entry from JSON: a partner id and name, a time string and a promotion
 * discount.
 */
package com.lordeza.emm.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only partner_id has a default, which is 0.
 */
data class History (
    @SerializedName("partner_id")
    @Expose
    var partner_id: Int = 0,

    @SerializedName("partner_name")
    @Expose
    val partner_name: String,

    @SerializedName("time")
    @Expose
    val time: String,

    @SerializedName("promotion_discount")
    @Expose
    val promotion_discount: Int
) : Serializable
