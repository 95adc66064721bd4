/*
 * Where the HTTP log lines go besides logcat: DiagnosticsManager sets a logger while diagnostics
 * are on and clears it when they are turned off.
 */
package com.belletec.sdk.core.okhttp.okhttp3.logging

object NetworkDiagnosticsLogSink {
    @Volatile
    private var logger: ((String) -> Unit)? = null

    fun setLogger(logger: (String) -> Unit) {
        this.logger = logger
    }

    fun clear() {
        logger = null
    }

    fun log(message: String) {
        logger?.invoke(message)
    }
}
