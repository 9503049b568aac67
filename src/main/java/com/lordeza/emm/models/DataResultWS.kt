/*
 * Wraps a web-service reply: an optional payload of type T plus status fields.
 */
package com.lordeza.emm.models

data class DataResultWS<T>(
    val data: T?,
    val status: Boolean,
    val message: String?,
    val base_url: String?,
    val status_code: Int?
)
