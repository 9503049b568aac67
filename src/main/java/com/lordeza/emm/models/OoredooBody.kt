/*
 * Holds the payment URL from the url_payment key, null when absent.
 */
package com.lordeza.emm.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class OoredooBody(
        @Expose
        @SerializedName("url_payment")
        var url: String? = null
)
