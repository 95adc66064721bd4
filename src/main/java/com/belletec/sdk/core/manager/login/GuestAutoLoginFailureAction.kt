/*
 * Guest-login failure handler: for any error it dismisses loading and calls openUICallback with
 * true.
 */
package com.belletec.sdk.core.manager.login

import com.belletec.sdk.core.base.BaseServiceError

internal class GuestAutoLoginFailureAction(
    private val openUICallback: ((Boolean) -> Unit)?,
): Function1<BaseServiceError, Unit> {
    override fun invoke(error: BaseServiceError) {
        LoginManager.dismissLoading()
        openUICallback?.invoke(true)
    }
}
