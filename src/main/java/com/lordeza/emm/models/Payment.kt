/*
 * Holds one payment method offered for a country. Its snake_case JSON keys map one-to-one onto the
 * properties through Gson annotations, and it has no behaviour of its own.
 */
package com.lordeza.emm.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * No parameter has a default, so there is no no-arg constructor. When a key is absent, Gson leaves
 * the two non-null Int ids at 0 instead of failing.
 */
data class Payment(
    @Expose
    @SerializedName("country_payments_methods_id")
    var country_payments_methods_id: Int,
    @Expose
    @SerializedName("country_id")
    var country_id: Int,
    @Expose
    @SerializedName("country_payments_methods_name")
    var country_payments_methods_name: String?,
    @Expose
    @SerializedName("country_payments_methods_desc")
    var country_payments_methods_desc: String?,
    @Expose
    @SerializedName("country_payments_methods_module")
    var country_payments_methods_module: String?,
    @Expose
    @SerializedName("country_payments_methods_type")
    var country_payments_methods_type: Int?,
    @Expose
    @SerializedName("country_payments_methods_icon")
    var country_payments_methods_icon: String?,
    @Expose
    @SerializedName("country_payments_methods_gratuite")
    var country_payments_methods_gratuite: Int?

)
