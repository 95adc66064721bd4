/*
 * Wraps the view model's submitInvitationCode call as a no-argument function so it can be handed
 * over as a callback.
 */
package com.belletec.sdk.login.activity

import com.belletec.sdk.login.viewmodel.LoginViewModel

/** 提交邀请码的方法引用 */
 class SubmitInvitationCodeRef(private val receiver: LoginViewModel): () -> Unit {
    override fun invoke() {
        this.receiver.submitInvitationCode()
    }
}
