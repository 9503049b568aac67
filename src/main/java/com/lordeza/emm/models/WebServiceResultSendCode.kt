/*
 * Result carrying an operator and an action, both non-null strings.
 */
package com.lordeza.emm.models

class WebServiceResultSendCode(val operator: String,val action: String) : WebServiceResult()
