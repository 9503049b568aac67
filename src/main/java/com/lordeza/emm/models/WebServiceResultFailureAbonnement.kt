/*
 * Failure result with an optional message and a noAbonnement flag.
 */
package com.lordeza.emm.models

class WebServiceResultFailureAbonnement( val msg: String?,val noAbonnement:Boolean) : WebServiceResult()
