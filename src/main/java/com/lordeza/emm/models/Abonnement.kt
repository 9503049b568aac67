/*
 * Maps one client subscription record to and from JSON through Gson, binding each property to a
 * snake_case key and nesting the linked Tarif and Payment objects.
 */
package com.lordeza.emm.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The defaults on tarif_id, country_payments_methods_id and the date strings apply only when
 * Kotlin code calls this constructor and leaves those arguments out.
 */
data class Abonnement(
    @Expose
    @SerializedName("client_abonnement_id")
    var client_abonnement_id: Int,
    @Expose
    @SerializedName("client_id")
    var client_id: Int,
    @Expose
    @SerializedName("tarif_id")
    var tarif_id: Int? = 0,
    @Expose
    @SerializedName("country_payments_methods_id")
    var country_payments_methods_id: Int? = 0,
    @Expose
    @SerializedName("client_abonnement_creation")
    var client_abonnement_creation: String?,
    @Expose
    @SerializedName("client_abonnement_expiration")
    var client_abonnement_expiration: String? = "",
    @Expose
    @SerializedName("created_at")
    var created_at: String? = "",
    @Expose
    @SerializedName("tarif")
    var tarif: Tarif?,
    @Expose
    @SerializedName("payment")
    var payment: Payment?
)
