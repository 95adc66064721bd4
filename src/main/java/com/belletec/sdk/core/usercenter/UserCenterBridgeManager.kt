/*
 * Opens the user center through UserCenterCoreManager, first making sure a logging observer is
 * registered with UserCenterObservable. One object field holds the observer. registerObserver
 * creates it on first use and registers it on every open. onClose unregisters it and clears the
 * field, so the next open builds a new one. Every other observer event is only written to the log.
 */
package com.belletec.sdk.core.usercenter

import android.app.Activity
import com.belletec.sdk.core.model.login.OAuth2Token
import com.belletec.sdk.core.model.login.UserProfile
import com.belletec.sdk.core.usercenter.observer.IUserCenterObserver
import com.belletec.sdk.core.usercenter.observer.UserCenterObservable
import com.belletec.sdk.core.utils.Logger

/**
 * 拉起用户中心，并在打开期间注册个人中心事件监听
 */
internal object UserCenterBridgeManager {
    private const val TAG = "UserCenterBridgeManager"

    // 个人中心注册监听
    private var userCenterObserver: IUserCenterObserver? = null

    /**
     * Defaults to dialog mode. The overload below also passes nativeOnly through to
     * UserCenterCoreManager unchanged.
     */
    fun openUserCenter(activity: Activity, openMode: UserCenterOpenMode = UserCenterOpenMode.DIALOG) {
        Logger.logInfo("$TAG=>openUserCenter - start")
        registerObserver()
        UserCenterCoreManager.openUserCenter(activity, openMode)
    }

    fun openUserCenter(
        activity: Activity,
        openMode: UserCenterOpenMode,
        nativeOnly: Boolean,
    ) {
        Logger.logInfo("$TAG=>openUserCenter - native mode start, openMode:$openMode, nativeOnly:$nativeOnly")
        registerObserver()
        UserCenterCoreManager.openUserCenter(activity, openMode, nativeOnly)
    }

    /**
     * Must run before UserCenterCoreManager opens the center, so that events raised during opening
     * already reach the observer. If no close happened since the last open, the stored instance is
     * reused and registered again.
     */
    private fun registerObserver() {
        if (userCenterObserver == null) {
            userCenterObserver = UserCenterObserver()
        }
        // let is used because the field is a mutable var. It is read again after the assignment
        // above.
        userCenterObserver?.let { UserCenterObservable.registerObserver(it) }
    }

    /**
     * A nested class, not an inner one. It still reaches the private userCenterObserver field
     * because it is declared inside the object.
     */
    class UserCenterObserver : IUserCenterObserver {
        override fun onOpen() {
            Logger.logInfo("$TAG=>onOpen")
        }

        override fun onClose() {
            Logger.logInfo("$TAG=>onClose")
            // This unregisters whatever observer the field currently stores, not necessarily this
            // instance. The field is then cleared, so a later openUserCenter call creates and
            // registers a fresh observer.
            userCenterObserver?.let { UserCenterObservable.unregisterObserver(it) }
            UserCenterBridgeManager.userCenterObserver = null
        }

        override fun onIdentityChanged(userProfile: UserProfile) {
            Logger.logInfo("$TAG=>onIdentityChanged")
        }

        override fun onLogout() {
            Logger.logInfo("$TAG=>onLogout")
        }

        override fun onDeregister() {
            Logger.logInfo("$TAG=>onDeregister")
        }

        override fun onSwitchOtherAccount() {
            Logger.logInfo("$TAG=>onSwitchOtherAccount")
        }

        override fun onAccountSwitched(oAuth2Token: OAuth2Token, userProfile: UserProfile) {
            Logger.logInfo("$TAG=>onAccountSwitched - oAuth2Token:$oAuth2Token, userProfile:$userProfile")
        }

        override fun onAccountSwitchFailed(code: Int, message: String) {
            Logger.logInfo("$TAG=>onAccountSwitchFailed - code:$code, message:$message")
        }

        override fun onBindStart() {
            Logger.logInfo("$TAG=>onBindStart")
        }

        override fun onBindFinish(isSuccess: Boolean, code: Int, message: String) {
            Logger.logInfo("$TAG=>onBindFinish - isSuccess:$isSuccess, code:$code, message:$message")
        }

        override fun unBindStart() {
            Logger.logInfo("$TAG=>unBindStart")
        }

        override fun unBindFinish(isSuccess: Boolean, code: Int, message: String) {
            Logger.logInfo("$TAG=>unBindFinish - isSuccess:$isSuccess, code:$code, message:$message")
        }

        override fun bindCompleted() {
            Logger.logInfo("$TAG=>bindCompleted")
        }
    }
}
