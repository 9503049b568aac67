/*
 * Wraps the StoreBody from a successful login as a WebServiceResult.
 */
package com.lordeza.emm.models

class LoginSuccess(val store: StoreBody) : WebServiceResult()
