/*
 * Authentication result holding an action plus an optional Store and TokenBody.
 */
package com.lordeza.emm.models

class WebServiceResultAuthUser(val action: String, val store: Store?,val token:TokenBody?) : WebServiceResult()
