/*
 * Describes one subscription tariff joined with a country payment method as a single flat JSON
 * object that Gson maps by snake_case keys, so the abonnement_tarifs fields and the
 * country_payments_methods fields sit side by side.
 */
package com.lordeza.emm.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only abonnement_tarifs_prix has a default and is a val, so it is the one property that cannot be
 * reassigned after construction; every other argument must be passed by Kotlin callers.
 */
data class AbonnementPayment(
    @Expose
    @SerializedName("abonnement_tarifs_id")
    var abonnement_tarifs_id: Int,
    @Expose
    @SerializedName("abonnement_tarifs_frequence")
    var abonnement_tarifs_frequence: Int,
    @Expose
    @SerializedName("abonnement_tarifs_prix")
    val abonnement_tarifs_prix: Double = 0.0,
    @Expose
    @SerializedName("abonnement_tarifs_priority")
    var abonnement_tarifs_priority: Int,
    @Expose
    @SerializedName("country_payments_methods_id")
    var country_payments_methods_id: Int,
    @Expose
    @SerializedName("country_payments_methods_name")
    var country_payments_methods_name: String,
    @Expose
    @SerializedName("country_payments_methods_desc")
    var country_payments_methods_desc: String,
    @Expose
    @SerializedName("country_payments_methods_module")
    var country_payments_methods_module: String,
    @Expose
    @SerializedName("country_payments_methods_type")
    var country_payments_methods_type: Int,
    @Expose
    @SerializedName("country_payments_methods_icon")
    var country_payments_methods_icon: String,
    @Expose
    @SerializedName("country_payments_methods_gratuite")
    var country_payments_methods_gratuite: Int
)
