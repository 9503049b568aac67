/*
 * Holds a short summary card for a partner, with its name, logo, category, discount and optional
 * distance and images. Gson fills it from JSON, and Java serialization lets it be passed between
 * components.
 */
package com.lordeza.emm.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**
 * Unlike in Partner, distance, discount_type, the category id and the images are nullable here, so
 * an absent key leaves them null instead of 0. The discount is a plain Int, so it reads 0 when its
 * key is missing.
 */
data class PartnerCartouche (@Expose @SerializedName("partner_id") var partner_id:Int = 0,
                             @Expose @SerializedName("partner_name") val partner_name:String,
                             @Expose @SerializedName("partner_logo") val partner_logo:String,
                             @Expose @SerializedName("partner_category_id") val partner_category_id:Int?,
                             @Expose @SerializedName("partner_category_name") val partner_category_name:String,
                             @Expose @SerializedName("discount") val discount:Int,
                             @Expose @SerializedName("distance") val distance:Int? = null,
                             @Expose @SerializedName("discount_type") val discount_type:Int?,
                             @Expose @SerializedName("partner_location_images") val partner_location_images:ArrayList<String>?) :Serializable
