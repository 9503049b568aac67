/*
 * Pairs a page of History entries, read from the JSON key data, with its Pagination.
 */
package com.lordeza.emm.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class HistoryBody(
    @SerializedName("data")
    @Expose
    var history: ArrayList<History>? = null,

    @SerializedName("pagination")
    @Expose
    var pagination: Pagination? = null
) : Serializable
