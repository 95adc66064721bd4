/*
 * Single-method interface, so a lambda can run an action after delayMs.
 */
package com.belletec.sdk.core.pay

fun interface GoogleVerificationScheduler {
    fun schedule(delayMs: Long, action: () -> Unit)
}
