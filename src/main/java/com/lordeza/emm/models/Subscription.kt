/*
 * Gson model of one subscription: @SerializedName fixes each JSON key, and @Expose keeps the field
 * when Gson honours only exposed fields.
 */
package com.lordeza.emm.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * All parameters have defaults, which gives a no-argument constructor, so JSON keys that are
 * absent keep 0 or empty text.
 */
data class Subscription(
    @Expose @SerializedName("abonnement_id") var abonnement_id:Int = 0,
    @Expose @SerializedName("abonnement_nom") val abonnement_nom: String = "",
    @Expose @SerializedName("abonnement_icon") val abonnement_icon: String = "",
    @Expose @SerializedName("abonnement_desc") val abonnement_desc: String = "",
    @Expose @SerializedName("country_id") val country_id: Int = 0,
    @Expose @SerializedName("abonnement_store") val abonnement_store: Int = 0,
    @Expose @SerializedName("abonnement_duree") val abonnement_duree: Int = 0,
) : Serializable
