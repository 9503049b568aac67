/*
 * Gson-mapped body carrying an operator and an action, both nullable and null by default.
 */
package com.lordeza.emm.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SendCodeBody(
    @Expose
    @SerializedName("operator")
    var operator: String? = null,
    @Expose
    @SerializedName("action")
    var action: String? = null
)
