/*
 * Callback interface with one no-argument notification, bindComplete.
 */
package com.belletec.sdk.core.interfaces

interface IEngineCallback {
    fun bindComplete()
}
