/*
 * Wraps the view model's switchInvitationAccount call as a no-argument function so it can be
 * handed over as a callback.
 */
package com.belletec.sdk.login.activity

import com.belletec.sdk.login.viewmodel.LoginViewModel

/** 切换邀请码账号的方法引用 */
 class SwitchInvitationAccountRef(private val receiver: LoginViewModel): () -> Unit {
    override fun invoke() {
        this.receiver.switchInvitationAccount()
    }
}
