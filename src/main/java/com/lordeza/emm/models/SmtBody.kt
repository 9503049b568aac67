/*
 * Gson-mapped body holding a single nullable url, null by default.
 */
package com.lordeza.emm.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SmtBody(
    @Expose
    @SerializedName("url")
    var url: String? = null
)
