/*
 * Success result with an optional message.
 */
package com.lordeza.emm.models

class WebServiceResultSuccess(val msg: String?) : WebServiceResult()
