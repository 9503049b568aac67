/*
 * Successful WebServiceResult carrying an optional message and a loaded list.
 */
package com.lordeza.emm.models

class LoadListSuccess<T>(val msg: String?, val list: T?) : WebServiceResult()
