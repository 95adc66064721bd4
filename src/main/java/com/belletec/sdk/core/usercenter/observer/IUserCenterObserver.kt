/*
 * Callbacks a game implements to hear user center events: identity changes, account switches,
 * logout, deregistration, opening and closing, and the start and finish of bind and unbind flows.
 */
package com.belletec.sdk.core.usercenter.observer

import com.belletec.sdk.core.model.login.OAuth2Token
import com.belletec.sdk.core.model.login.UserProfile

interface IUserCenterObserver {
    fun onIdentityChanged(userProfile: UserProfile)

    fun onAccountSwitchFailed(code: Int, message: String)

    fun onAccountSwitched(oAuth2Token: OAuth2Token, userProfile: UserProfile)

    //当切换账号时，游戏进行的操作
    fun onSwitchOtherAccount()

    fun onLogout()

    // 当用户中心开始注销流程
    fun onDeregister()

    fun onClose()

    // 当用户中心开始打开
    fun onOpen()

    fun bindCompleted()

    fun onBindStart()

    fun onBindFinish(isSuccess: Boolean, code: Int, message: String)

    fun unBindStart()

    fun unBindFinish(isSuccess: Boolean, code: Int, message: String)
}
