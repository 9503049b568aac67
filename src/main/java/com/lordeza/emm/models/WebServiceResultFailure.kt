/*
 * Generic failure result whose message may be null.
 */
package com.lordeza.emm.models

class WebServiceResultFailure( val msg: String?) : WebServiceResult()
