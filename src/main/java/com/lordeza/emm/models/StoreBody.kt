/*
 * Gson-mapped wrapper grouping a Store, a TokenBody and a Subscriptions list, each of which may be
 * null.
 */
package com.lordeza.emm.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class StoreBody(
    @Expose
    @SerializedName("store")
    var store: Store? = null,
    @Expose
    @SerializedName("token")
    var token: TokenBody? = null,
    @Expose
    @SerializedName("subscriptions")
    var subscriptions: ArrayList<Subscriptions>? = null

)
