/*
 * Scan failure result; code is only a constructor parameter and is not stored as a property.
 */
package com.lordeza.emm.models

class WebServiceResultFailureScan( val msg: String?, code: Int?) : WebServiceResult()
