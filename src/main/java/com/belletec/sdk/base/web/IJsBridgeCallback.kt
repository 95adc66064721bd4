/*
 * Receiver contract for BaseJavaScriptBridge, with one method per bridged JavaScript call.
 */
package com.belletec.sdk.base.web

interface IJsBridgeCallback {
    fun close(data: String)

    fun complete(data: String)

    fun trackData(data: String, event: String)
}
