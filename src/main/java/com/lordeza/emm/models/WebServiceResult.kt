/*
 * Sealed base of every web service result, so a when over it can be exhaustive.
 */
package com.lordeza.emm.models

sealed class WebServiceResult
