/*
 * Client success result in which every field but user defaults to an empty string.
 */
package com.lordeza.emm.models

class WebServiceResultSuccessClient(val token: String?="",val user: User?,
                                    val url: String?="",val operator:String?="",
                                    val action: String?="") : WebServiceResult()
