/*
 * Subtype of WebServiceResult that adds no members of its own.
 */
package com.lordeza.emm.models

class WebServiceAnuthorized(): WebServiceResult() {

}
