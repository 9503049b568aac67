/*
 * Gson-mapped body pairing an operator with an integer code, both defaulting to null.
 */
package com.lordeza.emm.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SendSmsBody(
    @Expose
    @SerializedName("operator")
    var operator: String? = null,
    @Expose
    @SerializedName("code")
    var code: Int? = null
)
