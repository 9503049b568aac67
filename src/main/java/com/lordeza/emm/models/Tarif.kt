/*
 * Gson model for one price entry of an abonnement. Each property is bound to its JSON key by
 * @SerializedName and marked with @Expose for Gson setups that honor it. Being Serializable lets a
 * whole Tarif be passed between components.
 */
package com.lordeza.emm.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * subscription is the only property without a default, so Kotlin callers must pass it, though null
 * is allowed.
 */
data class Tarif(
    @SerializedName("abonnement_tarifs_id")
    @Expose
    var abonnement_tarifs_id: Int = 0,

    @SerializedName("abonnement_id")
    @Expose
    val abonnement_id: Int = 0,

    @SerializedName("abonnement_tarifs_frequence")
    @Expose
    val abonnement_tarifs_frequence: Int = 0,

    @SerializedName("abonnement_tarifs_prix")
    @Expose
    val abonnement_tarifs_prix: Double = 0.0,

    @SerializedName("abonnement_tarifs_cout")
    @Expose
    val abonnement_tarifs_cout: Double = 0.0,

    @SerializedName("country_payments_methods_id")
    @Expose
    val country_payments_methods_id: Int = 0,

    @SerializedName("subscription")
    @Expose
    val subscription: Subscription?

):Serializable
