/*
 * Wraps one page of promotions: the JSON "data" array fills promotion, next to optional
 * pagination.
 */
package com.lordeza.emm.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PromotionBody(
    @Expose
    @SerializedName("data")
    var promotion: ArrayList<Promotion>?,

    @Expose
    @SerializedName("pagination")
    var pagination: Pagination? = null
) : Serializable
