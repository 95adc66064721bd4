/*
 * Gives every IUserCenterObserver callback an empty body, so an instance accepts all user-center
 * events and reacts to none of them. These events are open and close, account switching, identity
 * changes, logout, deregistration, and the start and finish of bind and unbind.
 */
package com.belletec.sdk.core.lifecycle

import com.belletec.sdk.core.model.login.OAuth2Token
import com.belletec.sdk.core.model.login.UserProfile
import com.belletec.sdk.core.usercenter.observer.IUserCenterObserver

/**
 * Holds no state and takes no constructor arguments, so any two instances behave identically.
 */
class UserCenterObserverImpl: IUserCenterObserver {
    override fun onClose() {

    }

    override fun onOpen() {

    }

    override fun onAccountSwitchFailed(code: Int, message: String) {

    }

    override fun onAccountSwitched(oAuth2Token: OAuth2Token, userProfile: UserProfile) {

    }

    override fun onIdentityChanged(userProfile: UserProfile) {

    }

    override fun onLogout() {

    }

    override fun onDeregister() {

    }

    override fun onSwitchOtherAccount() {

    }

    override fun bindCompleted() {

    }

    override fun onBindFinish(isSuccess: Boolean, code: Int, message: String) {

    }

    override fun onBindStart() {

    }

    override fun unBindFinish(isSuccess: Boolean, code: Int, message: String) {

    }

    override fun unBindStart() {

    }
}
