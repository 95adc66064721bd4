/*
 * Function3 used as the guest-login success handler. It takes the returned model's inner access
 * token and starts verifyInnerTokenFlow with it. It wraps loginCallback in a
 * GuestAutoLoginCallback that keeps the same model for a later invitation-code retry.
 */
package com.belletec.sdk.core.manager.login

import android.app.Activity
import com.belletec.sdk.core.callback.ILoginCallback
import com.belletec.sdk.core.model.login.LoginResultModel

/**
 * Guest 登录成功后，使用返回的 innerToken 继续验证流程
 */
internal class GuestAutoLoginAction(
    private val activity: Activity,
    private val openUICallback: ((Boolean) -> Unit)?,
    private val loginCallback: ILoginCallback,
) : Function3<Int, LoginResultModel, HashMap<String, Any>, Unit> {

    /**
     * The code and headers are ignored, and only the model's innerToken is read.
     */
    override fun invoke(
        code: Int,
        loginResultModel: LoginResultModel,
        headers: HashMap<String, Any>
    ) {
        LoginManager.verifyInnerTokenFlow(
            activity,
            true,
            loginResultModel.innerToken.accessToken,
            GuestAutoLoginCallback(
                openUICallback = openUICallback,
                loginCallback = loginCallback,
                activity = activity,
                loginResultModel = loginResultModel,
            ),
        )
    }
}
