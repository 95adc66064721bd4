/*
 * Tracks each purchase token through verifying and then consuming in a concurrent map, so only one
 * caller owns a token at a time. Each entry is removed when its stage ends, which frees the token
 * again.
 */
package com.belletec.sdk.core.pay

import java.util.concurrent.ConcurrentHashMap

class GooglePurchaseTokenCoordinator {
    private enum class State { VERIFYING, CONSUMING }

    private val states = ConcurrentHashMap<String, State>()

    fun tryStartVerification(token: String): Boolean =
        token.isNotEmpty() && states.putIfAbsent(token, State.VERIFYING) == null

    fun verificationSucceeded(token: String): Boolean =
        states.replace(token, State.VERIFYING, State.CONSUMING)

    fun verificationFailed(token: String) {
        states.remove(token, State.VERIFYING)
    }

    fun tryStartConsumption(token: String): Boolean {
        if (token.isEmpty()) return false
        while (true) {
            when (states[token]) {
                // Races are retried: a failed putIfAbsent or replace means another thread changed
                // the entry, so the loop reads it again.
                null -> if (states.putIfAbsent(token, State.CONSUMING) == null) return true
                State.VERIFYING ->
                    if (states.replace(token, State.VERIFYING, State.CONSUMING)) return true
                State.CONSUMING -> return false
            }
        }
    }

    fun consumptionFinished(token: String) {
        states.remove(token, State.CONSUMING)
    }
}
