/*
 * Gson model of a client record. Each property is bound to its JSON key by @SerializedName and
 * marked with @Expose. Being Serializable lets a whole User be passed between components.
 */
package com.lordeza.emm.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * client_telephone is the only property with no default and the only non-null one, so Kotlin
 * callers must always supply it. Every other field is nullable with a zero or empty-string
 * default. created_at and updated_at stay raw strings, with no date parsing here.
 */
data class User(
    @SerializedName("client_id")
    @Expose
    var client_id: Int = 0,

    @SerializedName("client_prenom")
    @Expose
    val client_prenom: String? = "",

    @SerializedName("client_nom")
    @Expose
    val client_nom: String? = "",

    @SerializedName("client_store")
    @Expose
    val client_store: Int? = 0,

    @SerializedName("client_telephone")
    @Expose
    val client_telephone: String,
    @SerializedName("client_operator")
    @Expose
    val client_operator: String? = "",
    @SerializedName("client_active")
    @Expose
    val client_active: Int? = 0,

    @SerializedName("client_subscribed")
    @Expose
    val client_subscribed: Int? = 0,

    @SerializedName("client_age")
    @Expose
    val client_age: Int? = 0,

    @SerializedName("client_gender")
    @Expose
    val client_gender: String? = "",

    @SerializedName("country_id")
    @Expose
    val country_id: Int? = 0,

    @SerializedName("created_at")
    @Expose
    val created_at: String? = "",
    @SerializedName("updated_at")
    @Expose
    val updated_at: String? = ""
):Serializable
