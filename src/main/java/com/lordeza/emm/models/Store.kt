/*
 * Store record mapped to and from JSON by Gson, with each property bound to its snake_case key
 * through SerializedName. It implements Java Serializable, so the whole object, image list
 * included, can go through object serialization.
 */
package com.lordeza.emm.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only store_id is a var with a default. Gson builds instances without calling the Kotlin
 * constructor, so an absent key leaves its property null or zero despite the non-null types.
 */
data class Store(
    @Expose
    @SerializedName("store_id")
    var store_id: Int = 0,
    @Expose
    @SerializedName("store_name")
    val store_name: String,
    @Expose
    @SerializedName("store_logo")
    val store_logo: String,
    @Expose
    @SerializedName("store_images")
    val store_images:  ArrayList<String>,
    @Expose
    @SerializedName("store_desc")
    val store_desc: String,
    @Expose
    @SerializedName("store_mail")
    val store_mail: String,
    @Expose
    @SerializedName("store_active")
    val store_active: Int,
    @Expose
    @SerializedName("store_featured")
    val store_featured: Int,
    @Expose
    @SerializedName("store_mobile")
    val store_mobile: Int,
    @Expose
    @SerializedName("store_website")
    val store_website: String,
    @Expose
    @SerializedName("store_facebook")
    val store_facebook: String,
    @Expose
    @SerializedName("store_instagram")
    val store_instagram: String,
    @Expose
    @SerializedName("created_at")
    val created_at: String,
    @Expose
    @SerializedName("updated_at")
    val updated_at: String

) : Serializable
