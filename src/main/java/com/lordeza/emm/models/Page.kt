/*
 * Gson maps the pages_ JSON keys and entry_by onto the fields of the same name.
 */
package com.lordeza.emm.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Being Serializable, a Page can be passed whole through Java serialization.
 */
data class Page(
    @Expose
    @SerializedName("pages_id")
    var pages_id: Int = 0,

    @Expose
    @SerializedName("pages_titre")
    val pages_titre: String,

    @Expose
    @SerializedName("pages_slug")
    val pages_slug: String,

    @Expose
    @SerializedName("pages_content")
    val pages_content: String,

    @Expose
    @SerializedName("entry_by")
    val entry_by: String) : Serializable
