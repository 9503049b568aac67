/*
 * Carries an action string with an optional Store and TokenBody as a JSON body that Gson builds
 * from snake_case keys.
 */
package com.lordeza.emm.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AuthUserBody(
    @Expose
    @SerializedName("store")
    var store: Store? = null,

    @Expose
    @SerializedName("token")
    var token: TokenBody? = null,

    @Expose
    @SerializedName("action")
    var action: String = ""
)
