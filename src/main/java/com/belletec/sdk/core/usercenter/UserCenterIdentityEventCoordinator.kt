/*
 * Forwards an identity change to `notifyIdentityChanged` only when `isUserCenter` returns true,
 * and runs `onCompleted` exactly once on every path. A failed notification is logged through
 * `logError` and not rethrown. An exception thrown by `onCompleted` itself is not caught.
 */
package com.belletec.sdk.core.usercenter

import com.belletec.sdk.core.model.login.UserProfile
import com.belletec.sdk.core.utils.Logger

internal class UserCenterIdentityEventCoordinator(
    private val isUserCenter: () -> Boolean,
    private val notifyIdentityChanged: (UserProfile) -> Unit,
    private val logError: (String) -> Unit = {
        Logger.logError(it, TAG)
    }
) {
    fun completeIdentityChange(profile: UserProfile, onCompleted: () -> Unit) {
        if (!isUserCenter()) {
            onCompleted()
            return
        }
        try {
            notifyIdentityChanged(profile)
        } catch (e: Exception) {
            logError("Identity change notification failed: ${e.message}")
        } finally {
            // This runs in `finally`, so the caller's continuation still runs when the
            // notification throws.
            onCompleted()
        }
    }

    private companion object {
        const val TAG = "UserCenterIdentityEventCoordinator"
    }
}
