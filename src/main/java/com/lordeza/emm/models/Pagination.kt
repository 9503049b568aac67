/*
 * Holds the paging counters that Gson reads from JSON, one Int per key.
 */
package com.lordeza.emm.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only total has a default, so the other four counters must be supplied when a Pagination is built
 * in code.
 */
data class Pagination(
    @Expose
    @SerializedName("total")
    var total: Int = 0,
    @Expose
    @SerializedName("count")
    val count: Int,
    @Expose
    @SerializedName("per_page")
    val per_page: Int,
    @Expose
    @SerializedName("current_page")
    val current_page: Int,
    @Expose
    @SerializedName("last_page")
    val last_page: Int): Serializable
