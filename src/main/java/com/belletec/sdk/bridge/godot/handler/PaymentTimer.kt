/*
 * Schedules a block after a delay and returns its cancel function; a lambda can implement it.
 */
package com.belletec.sdk.bridge.godot.handler

internal fun interface PaymentTimer {
    fun schedule(delayMs: Long, block: () -> Unit): () -> Unit
}
