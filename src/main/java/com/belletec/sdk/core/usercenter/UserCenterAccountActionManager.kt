/*
 * Runs the user center's switch-account and deregister actions by handing each call to a newly
 * built UserCenterAccountRouteCoordinator. The default coordinator broadcasts logout to login
 * observers with a completion that reports whether core login state is fully cleared, and it
 * notifies user center observers of logout and account switching. Whatever failure the coordinator
 * signals, callers receive the fixed cleanup-failure message.
 */
package com.belletec.sdk.core.usercenter

import android.app.Activity
import com.belletec.sdk.core.login.LoginRecordManager
import com.belletec.sdk.core.login.observer.LoginObservable
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.manager.login.AccountManager
import com.belletec.sdk.core.usercenter.observer.UserCenterObservable
import com.belletec.sdk.core.utils.Logger
import kotlin.UninitializedPropertyAccessException

internal object UserCenterAccountActionManager {
    private const val TAG = "UserCenterAccountActionManager"
    private const val CLEANUP_FAILURE = "logout cleanup failed"
    /**
     * Invoked on every action, so each call gets a fresh coordinator; only the test hooks below
     * replace it.
     */
    private var coordinatorFactory: () -> UserCenterAccountRouteCoordinator = {
        createDefaultCoordinator()
    }

    fun switchToOtherAccount(
        close: () -> Unit,
        onFailure: (String) -> Unit
    ) {
        coordinatorFactory().switchToNewAccount(
            close = close,
            onCleanupFailure = { onFailure(CLEANUP_FAILURE) }
        )
    }

    fun deregisterCurrentAccount(
        close: () -> Unit,
        onFailure: (String) -> Unit
    ) {
        coordinatorFactory().deregisterCurrentAccount(
            close = close,
            onCleanupFailure = { onFailure(CLEANUP_FAILURE) }
        )
    }

    private fun createDefaultCoordinator(): UserCenterAccountRouteCoordinator {
        // Advanced account actions are always enabled here; historical account switching throws,
        // so the switched and switch-failed notices never fire at this layer.
        return UserCenterAccountRouteCoordinator(
            isUserCenter = { true },
            switchHistoricalAccount = { _, _, _ ->
                error("historical account switch is not supported by this facade")
            },
            performLogout = { onComplete ->
                LoginObservable.notifyLogout { onComplete(isCoreLogoutStateCleared()) }
            },
            notifyAccountSwitched = { _, _ -> },
            notifyAccountSwitchFailed = { _, _ -> },
            notifyLogout = { UserCenterObservable.notifyLogout() },
            notifySwitchOther = { UserCenterObservable.notifyOnSwitchOtherAccount() },
            logError = { message -> Logger.logError("$TAG=>$message") }
        )
    }

    /**
     * 检查登出后核心登录状态是否已全部清空
     */
    private fun isCoreLogoutStateCleared(): Boolean {
        // Without an initialized global Activity the persisted inner token cannot be read, so
        // cleanup is reported as failed.
        val activity: Activity = try {
            GlobalManager.activity
        } catch (e: UninitializedPropertyAccessException) {
            Logger.logError("$TAG=>global activity unavailable")
            return false
        }
        // Counts as cleared only when every in-memory login field is null or empty and no inner
        // token remains persisted.
        return AccountManager.loginResultModel == null &&
            AccountManager.currentInnerToken == null &&
            AccountManager.verifyLimitResult == null &&
            AccountManager.currentUserProfile == null &&
            AccountManager.token.isEmpty() &&
            AccountManager.userId.isEmpty() &&
            LoginRecordManager.getInnerToken(activity) == null
    }

    internal fun setCoordinatorFactoryForTests(factory: () -> UserCenterAccountRouteCoordinator) {
        coordinatorFactory = factory
    }

    /**
     * Restores the default factory after setCoordinatorFactoryForTests.
     */
    internal fun resetForTests() {
        coordinatorFactory = { createDefaultCoordinator() }
    }
}
