/*
 * Gson-mapped record of an app version holding its id, version text, type, required flag and
 * update time, all kept as strings.
 */
package com.lordeza.emm.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Implements Serializable, so whole instances can be written with Java serialization.
 */
data class VersionApp (

    @Expose
    @SerializedName("id")
    var id: String? = "",

    @Expose
    @SerializedName("version")
    val version: String? = "",

    @Expose
    @SerializedName("type_version")
    val type_version: String? = "",

    @Expose
    @SerializedName("required")
    val required: String? = "",

    @Expose
    @SerializedName("updated_at")
    val updated_at: String? = ""


): Serializable
