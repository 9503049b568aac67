/*
 * Failure result carrying a message and its TypeError category.
 */
package com.lordeza.emm.models

class WebServiceError (val msg: String, val typeError: TypeError) : WebServiceResult()
