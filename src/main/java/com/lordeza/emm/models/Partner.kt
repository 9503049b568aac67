/*
 * Holds one partner's full profile, read from JSON by Gson with each key matching its property
 * name and carried between components by Java serialization. The nested PartnerCategories and the
 * image list are part of the serialized graph, so they must be serializable as well.
 */
package com.lordeza.emm.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**
 * Most parameters have no default, so Kotlin makes no no-arg constructor and Gson builds the
 * object without one. A missing string key then leaves a non-null String null, and a missing
 * distance reads 0.
 */
data class Partner(@Expose @SerializedName("partner_id") var partner_id:Int = 0,
                   @Expose @SerializedName("partner_qrCode") val partner_qrCode:String,
                   @Expose @SerializedName("partner_name") val partner_name:String,
                   @Expose @SerializedName("partner_desc") val partner_desc:String,
                   @Expose @SerializedName("partner_logo") val partner_logo:String,
                   @Expose @SerializedName("partner_location_images") val partner_location_images:ArrayList<String>,
                   @Expose @SerializedName("partner_category") val partner_category:PartnerCategories,
                   @Expose @SerializedName("partner_featured") val partner_featured:Int,
                   @Expose @SerializedName("partner_mail") val partner_mail:String,
                   @Expose @SerializedName("partner_phone") val partner_phone:String,
                   @Expose @SerializedName("partner_website") val partner_website:String,
                   @Expose @SerializedName("partner_facebook") val partner_facebook:String,
                   @Expose @SerializedName("partner_instagram") val partner_instagram:String,
                   @Expose @SerializedName("distance") val distance:Int) :Serializable
