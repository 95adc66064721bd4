/*
 * Guards play-time restriction callbacks with a RestrictedPlaySession, so that entering
 * restriction and consuming its action each run their callback at most once per session. It allows
 * at most one remaining-time warning. endSession resets both the session state and the warning
 * flag before the UI is released.
 */
package com.belletec.sdk.compliance

class PlayTimeRestrictionCoordinator(
    private val session: RestrictedPlaySession = RestrictedPlaySession()
) {
    private var isWarned = false

    val isConsumed: Boolean
        get() = session.isConsumed()

    fun acceptsRestore(): Boolean = session.isRestricted() && !session.isConsumed()

    fun enterRestriction(onEnter: () -> Unit): Boolean {
        // The state transition happens under the session lock, but onEnter runs after it outside
        // the lock, so a concurrent second caller gets false and skips the callback.
        if (!session.enterRestriction()) return false
        onEnter()
        return true
    }

    fun consumeAction(action: () -> Unit): Boolean {
        if (!session.consumeAction()) return false
        action()
        return true
    }

    /**
     * State is cleared before releaseUi, so anything the release triggers already sees a fresh
     * PLAYING session.
     */
    fun endSession(releaseUi: () -> Unit) {
        clearSessionState()
        releaseUi()
    }

    fun claimWarning(
        remainSecond: Int,
        present: (Int) -> Unit
    ): Boolean {
        if (!claimWarningOnce(remainSecond)) return false
        present(remainSecond)
        return true
    }

    @Synchronized
    private fun clearSessionState() {
        session.reset()
        isWarned = false
    }

    @Synchronized
    private fun claimWarningOnce(remainSecond: Int): Boolean {
        // Only 1 to 300 seconds qualifies. For example, 120 the first time returns true and sets
        // the flag. A second 120, or 0, or 301, returns false, and the out-of-range values leave
        // the flag unchanged.
        if (remainSecond <= 0 || remainSecond > WARNING_TIME_SECONDS || isWarned) return false
        isWarned = true
        return true
    }

    companion object {
        const val WARNING_TIME_SECONDS = 300
    }
}
