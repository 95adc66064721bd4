/*
 * Broadcasts user-center events such as opening and closing, identity changes, logout,
 * deregistration, account switching and binding to every registered IUserCenterObserver. Each
 * method writes an info log line first and then hands the matching callback to the inherited
 * notifyEach. Arguments pass through unchanged. The methods keep no state of their own, so callers
 * decide which events fire and in what order.
 */
package com.belletec.sdk.core.usercenter.observer

import com.belletec.sdk.core.model.login.OAuth2Token
import com.belletec.sdk.core.model.login.UserProfile
import com.belletec.sdk.core.observer.BaseObservable
import com.belletec.sdk.core.utils.Logger

/**
 * As a Kotlin object, this is one shared instance, so all callers in the process reach the same
 * set of observers.
 */
object UserCenterObservable :
    BaseObservable<IUserCenterObserver>("UserCenterObservable") {

    fun notifyOpen() {
        Logger.logInfo("UserCenterObservable=>notifyOpen")
        notifyEach { o -> o.onOpen() }
    }

    fun notifyClose() {
        Logger.logInfo("UserCenterObservable=>notifyClose")
        notifyEach { o -> o.onClose() }
    }

    fun notifyOnIdentityChanged(userProfile: UserProfile) {
        Logger.logInfo("UserCenterObservable=>notifyOnIdentityChanged")
        notifyEach { o -> o.onIdentityChanged(userProfile) }
    }

    fun notifyLogout() {
        Logger.logInfo("UserCenterObservable=>notifyLogout")
        notifyEach { o -> o.onLogout() }
    }

    fun notifyDeregister() {
        Logger.logInfo("UserCenterObservable=>notifyDeregister")
        notifyEach { o -> o.onDeregister() }
    }

    fun notifyOnSwitchOtherAccount() {
        Logger.logInfo("UserCenterObservable=>notifyOnSwitchOtherAccount")
        notifyEach { o -> o.onSwitchOtherAccount() }
    }

    /**
     * The token and the profile travel in one callback, so observers receive the new account's
     * credentials and identity together.
     */
    fun notifyAccountSwitched(oAuth2Token: OAuth2Token, userProfile: UserProfile) {
        Logger.logInfo("UserCenterObservable=>notifyAccountSwitched")
        notifyEach { o -> o.onAccountSwitched(oAuth2Token, userProfile) }
    }

    /**
     * The log is written before the fan-out, so the failure code and message are recorded even if
     * an observer callback throws.
     */
    fun notifyAccountSwitchFailed(code: Int, message: String) {
        Logger.logInfo("UserCenterObservable=>notifyAccountSwitchFailed - code:$code, message:$message")
        notifyEach { o -> o.onAccountSwitchFailed(code, message) }
    }

    fun notifyOnBindStart() {
        Logger.logInfo("UserCenterObservable=>notifyOnBindStart")
        notifyEach { o -> o.onBindStart() }
    }

    /**
     * isSuccess, code and message are forwarded as given. Nothing here checks that they agree with
     * each other.
     */
    fun notifyBindFinish(isSuccess: Boolean, code: Int, message: String) {
        Logger.logInfo("UserCenterObservable=>notifyBindFinish - isSuccess:$isSuccess, code:$code, message:$message")
        notifyEach { o -> o.onBindFinish(isSuccess, code, message) }
    }

    fun notifyUnBindStart() {
        Logger.logInfo("UserCenterObservable=>notifyUnBindStart")
        // The unbind callbacks on the observer carry no "on" prefix, unlike the bind ones.
        notifyEach { o -> o.unBindStart() }
    }

    fun notifyUnBindFinish(isSuccess: Boolean, code: Int, message: String) {
        Logger.logInfo("UserCenterObservable=>notifyUnBindFinish - isSuccess:$isSuccess, code:$code, message:$message")
        notifyEach { o -> o.unBindFinish(isSuccess, code, message) }
    }

    /**
     * This callback carries no result arguments, unlike notifyBindFinish.
     */
    fun notifyBindCompleted() {
        Logger.logInfo("UserCenterObservable=>notifyBindCompleted")
        notifyEach { o -> o.bindCompleted() }
    }

}
