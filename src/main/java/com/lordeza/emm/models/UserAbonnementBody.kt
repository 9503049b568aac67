/*
 * Gson model pairing a required client User with an optional Abonnement that defaults to null.
 */
package com.lordeza.emm.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class UserAbonnementBody (
    @SerializedName("client")
    @Expose
    var client: User,
    @SerializedName("abonnement_client")
    @Expose
    var abonnement_client: Abonnement? = null
)
