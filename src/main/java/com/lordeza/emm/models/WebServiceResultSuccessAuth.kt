/*
 * Authentication success carrying a nullable token, User and action.
 */
package com.lordeza.emm.models

class WebServiceResultSuccessAuth(val token: String?, val user: User?, val action: String?) : WebServiceResult()
