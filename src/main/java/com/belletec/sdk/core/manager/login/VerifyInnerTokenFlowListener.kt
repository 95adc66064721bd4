/*
 * Turns the HTTP result of an inner-token verification during login into caller callbacks,
 * observer notifications, limit dialogs or invitation-code steps. onFailure and onSuccess both
 * send an analytics report unless the login is a quick login. onSuccess parses the body into a
 * VerifyLimitResult, stores it in AccountManager, then branches on statusCode: success, banned,
 * cool-down, allow-failed, activation failed or unfilled, or unknown. When invitationSessionId is
 * set, every branch either closes the session through InvitationCodeFlowManager or passes it on to
 * LoginManager, so the session is never left open by this class.
 */
package com.belletec.sdk.core.manager.login

import android.app.Activity

import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.callback.ILoginCallback
import com.belletec.sdk.core.interfaces.IHttpListener
import com.belletec.sdk.core.login.LoginAnalysisReportManager
import com.belletec.sdk.core.login.invitation.InvitationCodeFlowManager
import com.belletec.sdk.core.login.observer.LoginObservable
import com.belletec.sdk.core.model.login.UserProfile
import com.belletec.sdk.core.model.login.VerifyLimitResult
import com.belletec.sdk.core.model.login.VerifyLimitType
import com.belletec.sdk.core.ui.dialog.FunnyCooldownTipsManager
import com.belletec.sdk.core.ui.dialog.FunnyLoginLimitManager
import com.belletec.sdk.core.utils.JSONTool
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.resource.R
import org.json.JSONObject

import java.util.HashMap

/**
 * 校验内部token流程结果回调
 */
class VerifyInnerTokenFlowListener(
    private val quickLoginFlag: Boolean,
    private val invitationSessionId: Long?,
    private val loginCallback: ILoginCallback,
    private val activity: Activity,
    private val token: String
) : IHttpListener {

    override fun onFailure(serviceError: BaseServiceError, headers: HashMap<String, Any>) {
        Logger.logInfo(
            "LoginManager=>verifyInnerTokenFlow - onFailure - code:${serviceError.code}, message:${serviceError.message}, traceId:${serviceError.traceId}"
        )
        if (!quickLoginFlag) {
            LoginAnalysisReportManager.reportButtonClickResClear(
                serviceError.code,
                serviceError.message
            )
        }
        val sessionId = invitationSessionId
        // A failure during an invitation re-verify goes only to InvitationCodeFlowManager and
        // returns early, so neither loginCallback nor LoginObservable hears about it.
        if (sessionId != null) {
            InvitationCodeFlowManager.onReverifyFailure(sessionId, serviceError.message)
            return
        }
        // For ordinary logins the callback is told first and the observers second, both with the
        // server's code and message.
        loginCallback.onFail(serviceError.code, serviceError.message)
        LoginObservable.notifyLoginFailed(serviceError.code, serviceError.message)
    }

    override fun onSuccess(code: Int, response: String, headers: HashMap<String, Any>) {
        Logger.logInfo("LoginManager=>verifyInnerTokenFlow - onResponse - code:$code, response length:${response.length}, headers:$headers")
        // If parsing yields null, the login fails through the same path as onFailure.
        val verifyResult = JSONTool.fromJson(
            response,
            VerifyLimitResult::class.java
        )
        if (verifyResult != null && verifyResult.oauth2Token != null) {
            Logger.logInfo("LoginManager=>verifyInnerTokenFlow - onResponse - oauth2Token received")
        }
        Logger.logInfo("LoginManager=>verifyInnerTokenFlow - onResponse - userProfile:${verifyResult?.userProfile}")
        // The analytics report always records 200 and the body without its access token, even
        // when the statusCode inside the body is a failure.
        if (!quickLoginFlag) {
            val reportBody = try {
                JSONObject(response).apply { remove("oauth_access_token") }.toString()
            } catch (e: Exception) {
                response
            }
            LoginAnalysisReportManager.reportButtonClickResClear(200, reportBody)
        }

        if (verifyResult != null) {
            // The result is stored before branching, so failure statuses such as banned or
            // cool-down also update AccountManager.
            AccountManager.updateVerifyLimitResult(verifyResult)

            val userProfile: UserProfile = verifyResult.userProfile
            val statusCode = verifyResult.statusCode
            if (statusCode == VerifyLimitType.SUCCESS.code) {
                // Without an invitation session the callback gets the token and profile directly;
                // with one, delivery goes through LoginManager together with the session id.
                if (invitationSessionId == null) {
                    loginCallback.onSuccess(verifyResult.oauth2Token, verifyResult.userProfile)
                } else {
                    LoginManager.deliverInvitationLoginSuccess(
                        invitationSessionId,
                        loginCallback,
                        verifyResult.oauth2Token,
                        verifyResult.userProfile
                    )
                }
                // Observers are notified after the caller's success callback in both cases.
                LoginObservable.notifyVerifySuccess(verifyResult)
            } else if (statusCode == VerifyLimitType.ACCOUNT_BANNED_FAILED.code) {
                // The session is closed before the dialog appears, because from here the outcome
                // is driven by the dialog listener.
                invitationSessionId?.let { InvitationCodeFlowManager.complete(it) }
                val bannedHoursFormat = LangUtil.getFunnyString(
                    activity,
                    R.string.funny_limit_block_hours,
                    userProfile.banDate
                )
                // An unblockedAt of -1 selects the permanent-ban text; any other value, or null
                // (the let yields null, which is not true), falls back to the hours text built
                // from banDate.
                val displayStr =
                    if (userProfile.unblockedAt?.toInt()?.let { -1 == it } == true) LangUtil.getFunnyString(
                        activity,
                        R.string.funny_limit_block_forever
                    ) else bannedHoursFormat
                // loginCallback is not called here; it is handed to the dialog listener.
                FunnyLoginLimitManager.show(
                    activity,
                    displayStr,
                    VerifyAccountBannedListener(
                        activity,
                        loginCallback
                    )
                )
            } else if (statusCode == VerifyLimitType.ACCOUNT_IN_COOL_DOWN_FAILED.code) {
                invitationSessionId?.let { InvitationCodeFlowManager.complete(it) }
                // 优先使用接口返回的retMessage文案，否则使用默认文案
                val displayText = if (!verifyResult.retMessage.isNullOrEmpty()) {
                    Logger.logInfo("登录失败 - 账号处于冷静期，使用接口返回的文案:${verifyResult.retMessage}", "LoginManager")
                    // The isNullOrEmpty check just above rules out null here.
                    verifyResult.retMessage!!
                } else {
                    // The default text fills account, startDate and deadlineDate into the format
                    // string in that order.
                    LangUtil.getFunnyString(
                        activity,
                        R.string.funny_limit_delete_tips_after_login,
                        userProfile.account,
                        userProfile.startDate,
                        userProfile.deadlineDate
                    )
                }
                // Unlike the banned and allow-failed dialogs, this listener also receives
                // quickLoginFlag and token.
                FunnyCooldownTipsManager.show(
                    activity,
                    displayText,
                    VerifyCooldownListener(
                        activity,
                        quickLoginFlag,
                        token,
                        loginCallback
                    )
                )
            } else if (statusCode == VerifyLimitType.ALLOW_FAILED.code) {
                invitationSessionId?.let { InvitationCodeFlowManager.complete(it) }
                val text = LangUtil.getFunnyString(activity, R.string.funny_limit_allow_failed)
                FunnyLoginLimitManager.show(
                    activity,
                    text,
                    VerifyAllowFailedListener(
                        activity,
                        loginCallback
                    )
                )
            } else if (statusCode == VerifyLimitType.ACTIVATION_FAILED.code ||
                statusCode == VerifyLimitType.ACTIVATION_UNFILLED.code
            ) {
                // 激活失败/邀请码未填写，弹邀请码弹窗
                // Activation failed/Invitation code not filled, pop-up window for invitation code
                LoginManager.handleInvitationCodeRequired(
                    activity,
                    verifyResult.statusCode,
                    quickLoginFlag,
                    token,
                    loginCallback,
                    invitationSessionId
                )
            } else {
                // An unrecognised status closes any session and fails with the server's
                // statusCode; for example statusCode 9999 gives the message "[retCode:9999] …".
                invitationSessionId?.let { InvitationCodeFlowManager.complete(it) }
                val message = "[retCode:${verifyResult.statusCode}] 登录失败，未知的处理类型结果"
                Logger.logInfo(message, "LoginManager")
                loginCallback.onFail(verifyResult.statusCode, message)
                LoginObservable.notifyLoginFailed(verifyResult.statusCode, message)
            }
        } else {
            val message = "登录失败，响应解析失败"
            Logger.logInfo(message, "LoginManager")
            val sessionId = invitationSessionId
            if (sessionId != null) {
                InvitationCodeFlowManager.onReverifyFailure(sessionId, message)
                return
            }
            loginCallback.onFail(code, message)
            LoginObservable.notifyLoginFailed(code, message)
        }
    }
}
