/*
 * Gson-mapped payload bundling a client, its token, a payment URL, an action and an operator, each
 * under the JSON key shown.
 */
package com.lordeza.emm.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a no-argument constructor exists; text fields start empty and
 * object fields start null.
 */
data class UserBody (

        @Expose
        @SerializedName("client")
        var client: User? = null,

        @Expose
        @SerializedName("token")
        var token: TokenBody? = null,

        @Expose
        @SerializedName("url_payment")
        var url_payment: String? = "",

        @Expose
        @SerializedName("action")
        var action: String? = "",

        @Expose
        @SerializedName("operator")
        var operator: String? = ""


)
