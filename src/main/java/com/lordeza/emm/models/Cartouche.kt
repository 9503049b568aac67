/*
 * Describes one cartridge record as Gson reads it from JSON, with each property bound to its
 * snake_case key and holding its metadata and a list of PartnerCartouche items.
 */
package com.lordeza.emm.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every property is nullable and defaults to null, so keys absent from the JSON stay null; Java
 * serialization also requires PartnerCartouche to be serializable.
 */
data class Cartouche(
    @SerializedName("cartridge_id")
    @Expose
    var cartridge_id: Int? = null,

    @SerializedName("cartridge_title")
    @Expose
    var cartridge_title: String? = null,

    @SerializedName("cartridge_type")
    @Expose
    var cartridge_type: String? = null,

    @SerializedName("cartridge_position")
    @Expose
    var cartridge_position: String? = null,

    @SerializedName("cartridge_location")
    @Expose
    var cartridge_location: String? = null,

    @SerializedName("cartridge_active")
    @Expose
    var cartridge_active: Int? = null,

    @SerializedName("cartridge_order")
    @Expose
    var cartridge_order: Int? = null,

    @SerializedName("cartridge_stores")
    @Expose
    var cartridge_stores: String? = null,

    @SerializedName("cartridge_items")
    @Expose
    var cartridge_items: ArrayList<PartnerCartouche>? = null
) : Serializable
