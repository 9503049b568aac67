/*
 * Groups one partner with its promotions and locations in a single object that Gson fills and Java
 * serialization can carry.
 */
package com.lordeza.emm.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**
 * Every parameter defaults to null, so any absent key stays null.
 */
data class PartnerBody(@Expose @SerializedName("partner") var partner:Partner? = null,
                       @Expose @SerializedName("promotions") var  promotions:ArrayList<PartnerPromotions>? = null,
                       @Expose @SerializedName("locations") var locations:ArrayList<Location>? = null) :Serializable
