/*
 * Turns a parsed account-switch verification result into calls to the caller's success and failure
 * lambdas. Activation statuses are handed to LoginManager.handleSwitchInvitationCodeRequired with
 * the same lambdas and session id. SUCCESS commits the switched account through AccountManager
 * before notifying observers. Every other status fails with the server's own code and message. Any
 * invitation session is completed before the failure lambda runs or before observers are notified.
 */
package com.belletec.sdk.core.manager.login

import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.interfaces.IHttpRequestListener
import com.belletec.sdk.core.login.invitation.InvitationCodeFlowManager
import com.belletec.sdk.core.login.observer.LoginObservable
import com.belletec.sdk.core.model.login.InnerToken
import com.belletec.sdk.core.model.login.VerifyLimitResult
import com.belletec.sdk.core.model.login.VerifyLimitType

import java.util.HashMap

/**
 * 校验内部token流程结果回调
 */
class VerifySwitchInnerTokenFlowListener(
    private val invitationSessionId: Long?,
    private val onFailureCallback: (Int, String) -> Unit,
    private val innerToken: InnerToken,
    private val onSuccessCallback: (VerifyLimitResult) -> Unit
) : IHttpRequestListener<VerifyLimitResult> {

    override fun onFailure(serviceError: BaseServiceError, headers: HashMap<String, Any>) {
        val sessionId = invitationSessionId
        // Inside an invitation session a failure goes only to the re-verify handler; observers and
        // onFailureCallback are not told.
        if (sessionId != null) {
            InvitationCodeFlowManager.onReverifyFailure(sessionId, serviceError.message)
        } else {
            // Observers hear about the failure before the caller's lambda runs.
            LoginObservable.notifyLoginFailed(serviceError.code, serviceError.message)
            onFailureCallback.invoke(serviceError.code, serviceError.message)
        }
    }

    override fun onSuccess(code: Int, response: VerifyLimitResult, headers: HashMap<String, Any>) {
        val statusCode = response.statusCode
        if (statusCode == VerifyLimitType.ACTIVATION_FAILED.code || statusCode == VerifyLimitType.ACTIVATION_UNFILLED.code) {
            LoginManager.handleSwitchInvitationCodeRequired(
                innerToken,
                response.statusCode,
                onSuccessCallback,
                onFailureCallback,
                invitationSessionId
            )
        } else if (statusCode == VerifyLimitType.SUCCESS.code) {
            // The variable named userProfile holds oauth2Token. An empty oauthToken counts as a
            // parse error with code -1 and is caught before any account commit.
            val userProfile = response.oauth2Token
            if (userProfile.oauthToken.isEmpty()) {
                if (invitationSessionId != null) {
                    InvitationCodeFlowManager.complete(invitationSessionId)
                }
                onFailureCallback.invoke(-1, "用户数据解析异常")
            } else if (!AccountManager.commitSwitchedAccount(innerToken, response)) {
                if (invitationSessionId != null) {
                    InvitationCodeFlowManager.complete(invitationSessionId)
                }
                // If AccountManager refuses the commit, the caller gets -1 and observers are not
                // notified.
                onFailureCallback.invoke(-1, "账号切换状态提交失败")
            } else {
                if (invitationSessionId != null) {
                    InvitationCodeFlowManager.complete(invitationSessionId)
                }
                // 通知验证成功，在通知的回调中返回切换结果
                LoginObservable.notifyVerifySuccess(response) {
                    // onSuccessCallback runs inside the block passed to notifyVerifySuccess, not
                    // directly in this method.
                    onSuccessCallback.invoke(response)
                    if (invitationSessionId != null) {
                        // The invitation UI is told of the completed login only when the switch
                        // came from an invitation session.
                        InvitationCodeFlowManager.notifyUiLoginCompleted(
                            response.oauth2Token,
                            response.userProfile
                        )
                    }
                }
            }
        } else {
            if (invitationSessionId != null) {
                InvitationCodeFlowManager.complete(invitationSessionId)
            }
            // A null retMessage is passed on as an empty string.
            onFailureCallback.invoke(response.statusCode, response.retMessage ?: "")
        }
    }
}
