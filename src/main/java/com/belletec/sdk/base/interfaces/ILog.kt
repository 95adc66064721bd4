/*
 * Logging contract by level. The tag defaults to empty, except in logError, where it defaults to
 * null.
 */
package com.belletec.sdk.base.interfaces

interface ILog {
    fun logInfo(message: String, tag: String = "")
    fun logError(message: String, tag: String? = null)
    fun logWarn(message: String, tag: String = "")
    fun logVerbose(message: String,tag: String = "")
    fun logDebug(message: String,tag: String = "")
}
