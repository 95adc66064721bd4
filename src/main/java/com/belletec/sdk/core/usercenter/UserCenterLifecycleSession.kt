/*
 * Tracks the state of one user-center launch and turns racing open, restore, close and failure
 * signals into at most one terminal callback. Each public method tries a compare-and-set
 * transition under `lock`. Only the caller that wins the transition fires the matching callback,
 * and it does so outside the lock. `OPENING` leads to `OPEN` or `FAILED`, and `OPEN` can pass
 * through `RESTORING` and back. Reaching `FAILED` or `CLOSED` runs `onOpenFailed` or `onClosed`,
 * followed by `onTerminal`.
 */
package com.belletec.sdk.core.usercenter

class UserCenterLifecycleSession(
    val id: String,
    private val onOpened: () -> Unit,
    private val onClosed: () -> Unit,
    private val onOpenFailed: (String) -> Unit,
    private val onTerminal: () -> Unit
) {
    enum class State {
        OPENING,
        OPEN,
        RESTORING,
        FAILED,
        CLOSED
    }

    private val lock = Any()
    private var state = State.OPENING

    fun openOnce(): Boolean {
        if (!transition(State.OPENING, State.OPEN)) return false
        onOpened()
        return true
    }

    fun beginConfigurationRestore(): Boolean {
        return transition(State.OPEN, State.RESTORING)
    }

    fun resumeAfterRestore(): Boolean {
        return transition(State.RESTORING, State.OPEN)
    }

    fun closeOnce(): Boolean {
        if (!transition(State.OPEN, State.CLOSED)) return false
        notifyClosedAndTerminal()
        return true
    }

    fun failOpen(reason: String): Boolean {
        if (!transition(State.OPENING, State.FAILED)) return false
        notifyOpenFailedAndTerminal(reason)
        return true
    }

    /**
     * A failed restore ends in `CLOSED`, not `FAILED`, so the listener sees `onClosed` and
     * `reason` is not passed on.
     */
    fun failRestore(reason: String): Boolean {
        if (!transition(State.RESTORING, State.CLOSED)) return false
        notifyClosedAndTerminal()
        return true
    }

    /**
     * From `OPENING` this fails with `reason`; from `OPEN` or `RESTORING` it closes and ignores
     * `reason`. An already terminal session returns false and fires nothing.
     */
    fun terminateForContainerLoss(reason: String): Boolean {
        val terminalState = synchronized(lock) {
            when (state) {
                State.OPENING -> {
                    state = State.FAILED
                    State.FAILED
                }

                State.OPEN,
                State.RESTORING -> {
                    state = State.CLOSED
                    State.CLOSED
                }

                State.FAILED,
                State.CLOSED -> null
            }
        } ?: return false

        when (terminalState) {
            State.FAILED -> notifyOpenFailedAndTerminal(reason)
            State.CLOSED -> notifyClosedAndTerminal()
            else -> error("unexpected terminal state: $terminalState")
        }
        return true
    }

    internal fun currentState(): State = synchronized(lock) {
        state
    }

    /**
     * Returns false with no change when the state differs from `expected`; for example, a second
     * `closeOnce` after `CLOSED` does nothing.
     */
    private fun transition(expected: State, target: State): Boolean {
        return synchronized(lock) {
            if (state != expected) return@synchronized false
            state = target
            true
        }
    }

    /**
     * `onTerminal` runs in `finally`, so it still fires when the outcome callback throws, and that
     * exception then propagates to the caller.
     */
    private fun notifyOpenFailedAndTerminal(reason: String) {
        try {
            onOpenFailed(reason)
        } finally {
            onTerminal()
        }
    }

    private fun notifyClosedAndTerminal() {
        try {
            onClosed()
        } finally {
            onTerminal()
        }
    }
}
