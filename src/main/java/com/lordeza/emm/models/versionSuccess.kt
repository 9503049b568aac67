package com.lordeza.emm.models

/**
 * Result wrapping a VersionApp.
 */
class versionSuccess(val version: VersionApp) : WebServiceResult()
