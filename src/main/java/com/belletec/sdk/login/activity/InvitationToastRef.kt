/*
 * Forwards each invitation message string to the login activity's showToast.
 */
package com.belletec.sdk.login.activity

/** 显示邀请码绑定 Toast 提示 */
 class InvitationToastRef(private val receiver: FunnyLoginActivity): (String) -> Unit {
    override fun invoke(s: String) {
        this.receiver.showToast(s)
    }
}
