/*
 * Same status envelope as DataResultWS, for replies that carry no payload.
 */
package com.lordeza.emm.models

data class DataResultWSNoData(
    val status: Boolean,
    val message: String?,
    val base_url: String?,
    val status_code: Int?
)
