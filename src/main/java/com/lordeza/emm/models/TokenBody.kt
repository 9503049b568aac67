/*
 * Gson model for an access token and its expiry, both nullable strings that default to empty.
 */
package com.lordeza.emm.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class TokenBody (
    @SerializedName("access_token")
    @Expose
    var access_token: String? = "",
    @SerializedName("token_expire_in")
    @Expose
    var token_expire_in: String? = ""
)
