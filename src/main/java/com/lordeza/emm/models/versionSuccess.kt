package com.lordeza.emm.models

/**
 * Result wrapping a VersionApp; the lowercase class name is used as it stands.
 */
class versionSuccess(val version: VersionApp) : WebServiceResult()
