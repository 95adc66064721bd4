/*
 * One-way state machine from PLAYING to RESTRICTED to CONSUMED. Each transition succeeds only from
 * the state just before it, so repeated calls return false, and only reset returns it to PLAYING.
 * Synchronization makes each check and transition atomic.
 */
package com.belletec.sdk.compliance

class RestrictedPlaySession {
    private enum class State {
        PLAYING,
        RESTRICTED,
        CONSUMED
    }

    private var state = State.PLAYING

    @Synchronized
    fun enterRestriction(): Boolean {
        if (state != State.PLAYING) return false
        state = State.RESTRICTED
        return true
    }

    @Synchronized
    fun consumeAction(): Boolean {
        if (state != State.RESTRICTED) return false
        state = State.CONSUMED
        return true
    }

    @Synchronized
    fun isRestricted(): Boolean = state == State.RESTRICTED

    @Synchronized
    fun isConsumed(): Boolean = state == State.CONSUMED

    @Synchronized
    fun reset() {
        state = State.PLAYING
    }
}
