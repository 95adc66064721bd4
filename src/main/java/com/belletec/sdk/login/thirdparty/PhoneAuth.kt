/*
 * Runs phone-number one-tap login in two stages. First, accelerateLogin runs. Only when its
 * callback returns a code outside the launch-failure set does startPhoneAuth open the auth flow
 * through ThirdSDKAuthManager. One IAuthLoginListener built there routes every later outcome: a
 * login already finished by another method goes straight to onSuccess, and a phone token becomes a
 * one-tap server request handed to handleLoginResult. Cancel and failure codes end the flow, while
 * interaction codes are only logged or, for the check box, passed to onChecked with the state read
 * from the delegate. PhoneAuthDelegateManager is shared by both stages, and quitLogin closes it
 * before the caller hears most final outcomes.
 */
package com.belletec.sdk.login.thirdparty

import android.app.Activity
import com.belletec.sdk.core.listener.IAuthLoginListener
import com.belletec.sdk.core.login.ui.LoginUiRouteManager
import com.belletec.sdk.core.manager.login.PhoneAuthDelegateManager
import com.belletec.sdk.core.manager.login.ThirdSDKAuthManager
import com.belletec.sdk.core.model.AuthLoginResult
import com.belletec.sdk.core.platform.AuthPlatform
import com.belletec.sdk.core.utils.JSONTool
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.login.thirdparty.interfaces.IThirdPartyResult
import com.belletec.sdk.login.thirdparty.model.PhoneAuthResult
import com.belletec.sdk.login.thirdparty.request.PlatformLoginRequest
import com.belletec.sdk.resource.R

/**
 * Auth for phone number one-tap login
 *
 * @property isChecked Boolean default false, the initial privacy check box state
 * @property onChecked Function1<Boolean, Unit>, called with the check box state when it is clicked
 * @constructor Create [PhoneAuth] instance
 */
class PhoneAuth(
    private val isChecked: Boolean = false,
    private val onChecked: (Boolean) -> Unit = {}
) : BaseAuth() {

    override fun start(activity: Activity, params: HashMap<String, Any>, listener: IThirdPartyResult) {
        // The host activity is recorded before the delegate is called, so the route manager
        // already holds it when the asynchronous callbacks arrive.
        LoginUiRouteManager.rememberHostActivity(activity)
        // A fresh map is built from params so the caller's map is never changed; the privacy flag
        // comes from the constructor value, not from the live check box.
        val newParams = hashMapOf<String, Any>().apply {
            putAll(params)
            put("KEY_IS_PRIVACY_CHECKED", isChecked)
        }
        // The first callback argument is ignored and the decision rests on code alone. For
        // example, 600007 ends the flow here with SILENCE_FAILURE, while any other code moves on
        // to startPhoneAuth with the prepared map.
        PhoneAuthDelegateManager.accelerateLogin(activity) { _, code, content ->
            when (code) {
                "600004", "600007", "600008", "600009" -> {
                    // The same four codes are checked again inside startPhoneAuth, so a launch
                    // failure reported at either stage ends with the same quit-then-fail sequence.
                    PhoneAuthDelegateManager.quitLogin()
                    listener.onFailed(
                        ThirdSDKAuthManager.AuthCode.SILENCE_FAILURE.code,
                        LangUtil.getFunnyString(activity, R.string.funny_phone_auth_launch_failed, content)
                    )
                    // The log is written after the listener is notified and keeps the raw code and
                    // message rather than the localized text.
                    Logger.logInfo("唤起授权页失败: code: $code, msg: $content", TAG)
                }

                else -> {
                    startPhoneAuth(activity, newParams, listener)
                }
            }
        }
    }

    // Checks run in a fixed order: transport status, completed-login shortcut, JSON parsing,
    // result-code extraction, cancel policy, then the per-code when. Each earlier check returns
    // before the later ones run, so a new code must be placed with that order in mind.
    private fun startPhoneAuth(activity: Activity, extraParams: HashMap<String, Any>, listener: IThirdPartyResult) {
        ThirdSDKAuthManager.startAuth(
            activity,
            AuthPlatform.PHONE,
            extraParam = extraParams,
            callback = object : IAuthLoginListener {
                override fun onResult(status: Int, authLoginResult: AuthLoginResult) {
                    // A FAILURE or CANCEL status is passed on as is, without calling quitLogin and
                    // without reading rawData.
                    if (status == ThirdSDKAuthManager.AuthCode.FAILURE.code) {
                        listener.onFailed(
                            ThirdSDKAuthManager.AuthCode.FAILURE.code,
                            authLoginResult.errorMessage.toString()
                        )
                        return
                    }
                    if (status == ThirdSDKAuthManager.AuthCode.CANCEL.code) {
                        listener.onCancel()
                        return
                    }

                    // A non-null model means rawData already holds a finished server login from
                    // another login type. It goes to onSuccess unchanged and no one-tap request is
                    // made. A null result, which includes every PHONE login type, falls through to
                    // reading rawData as a PhoneAuthResult.
                    val directModel = PhoneAuthCompletedLoginResultParser.parse(authLoginResult)
                    if (directModel != null) {
                        PhoneAuthDelegateManager.quitLogin()
                        listener.onSuccess(directModel)
                        Logger.logInfo("一键登录其它方式完成服务端登录，登录类型：${authLoginResult.loginType}", TAG)
                        return
                    }

                    // A null from fromJson means rawData could not be read as a PhoneAuthResult.
                    // The caller then gets code -1 with the parse-failure text built from
                    // errorMessage.
                    val loginResult = JSONTool.fromJson<PhoneAuthResult>(
                        authLoginResult.rawData,
                        PhoneAuthResult::class.java
                    ) ?: run {
                        listener.onFailed(
                            -1,
                            LangUtil.getFunnyString(
                                activity,
                                R.string.funny_phone_auth_parse_failed,
                                authLoginResult.errorMessage.toString()
                            )
                        )
                        return
                    }

                    // runCatching turns both an exception from getResultCode and a null code into
                    // the same parse-failure report, so the checks below always receive a non-null
                    // string.
                    val resultCode = runCatching {
                        loginResult.resultCode
                    }.getOrNull() ?: run {
                        listener.onFailed(
                            -1,
                            LangUtil.getFunnyString(
                                activity,
                                R.string.funny_phone_auth_parse_failed,
                                authLoginResult.errorMessage.toString()
                            )
                        )
                        return
                    }

                    // Cancel codes are tested before the when, so they never reach its else
                    // branch. For example, 700010 quits and calls onCancel even though the when
                    // has no case for it.
                    if (PhoneAuthResultPolicy.shouldTreatAsUserCancel(resultCode)) {
                        PhoneAuthDelegateManager.quitLogin()
                        listener.onCancel()
                        return
                    }

                    when (resultCode) {
                        "600000" -> {
                            // quitLogin runs before the server request is built, so the delegate
                            // is closed whatever the server later answers.
                            PhoneAuthDelegateManager.quitLogin()
                            // Only the token from the phone result is sent; the extra params given
                            // to start are not copied into this request.
                            val params = hashMapOf<String, Any>().apply {
                                this["access_token"] = loginResult.token
                            }
                            val request = PlatformLoginRequest(
                                "/account/login_by_one_tap",
                                params,
                                "v3"
                            )
                            // handleLoginResult receives the original status and authLoginResult
                            // together with the request, and the success log is written right
                            // after that call returns.
                            handleLoginResult(status, authLoginResult, request, listener)
                            Logger.logInfo("登录成功", TAG)
                        }

                        "600001" -> {
                            // No action for this result code
                        }

                        "600002" -> {
                            // 600002, 600004, 600007, 600008 and 600009 share one shape: quit,
                            // report SILENCE_FAILURE with the localized launch-failed text, then
                            // log that same text under TAG.
                            PhoneAuthDelegateManager.quitLogin()
                            listener.onFailed(
                                ThirdSDKAuthManager.AuthCode.SILENCE_FAILURE.code,
                                LangUtil.getFunnyString(
                                    activity,
                                    R.string.funny_phone_auth_launch_failed,
                                    loginResult.resultMsg
                                )
                            )
                            Logger.logInfo(
                                LangUtil.getFunnyString(
                                    activity,
                                    R.string.funny_phone_auth_launch_failed,
                                    loginResult.resultMsg
                                ),
                                TAG
                            )
                        }

                        "600004" -> {
                            // 600004 can arrive here as well as in the accelerateLogin callback,
                            // and both paths give the caller the same SILENCE_FAILURE code.
                            PhoneAuthDelegateManager.quitLogin()
                            listener.onFailed(
                                ThirdSDKAuthManager.AuthCode.SILENCE_FAILURE.code,
                                LangUtil.getFunnyString(
                                    activity,
                                    R.string.funny_phone_auth_launch_failed,
                                    loginResult.resultMsg
                                )
                            )
                            Logger.logInfo(
                                LangUtil.getFunnyString(
                                    activity,
                                    R.string.funny_phone_auth_launch_failed,
                                    loginResult.resultMsg
                                ),
                                TAG
                            )
                        }

                        "600007" -> {
                            PhoneAuthDelegateManager.quitLogin()
                            listener.onFailed(
                                ThirdSDKAuthManager.AuthCode.SILENCE_FAILURE.code,
                                LangUtil.getFunnyString(
                                    activity,
                                    R.string.funny_phone_auth_launch_failed,
                                    loginResult.resultMsg
                                )
                            )
                            Logger.logInfo(
                                LangUtil.getFunnyString(
                                    activity,
                                    R.string.funny_phone_auth_launch_failed,
                                    loginResult.resultMsg
                                ),
                                TAG
                            )
                        }

                        "600008" -> {
                            PhoneAuthDelegateManager.quitLogin()
                            listener.onFailed(
                                ThirdSDKAuthManager.AuthCode.SILENCE_FAILURE.code,
                                LangUtil.getFunnyString(
                                    activity,
                                    R.string.funny_phone_auth_launch_failed,
                                    loginResult.resultMsg
                                )
                            )
                            Logger.logInfo(
                                LangUtil.getFunnyString(
                                    activity,
                                    R.string.funny_phone_auth_launch_failed,
                                    loginResult.resultMsg
                                ),
                                TAG
                            )
                        }

                        "600009" -> {
                            PhoneAuthDelegateManager.quitLogin()
                            listener.onFailed(
                                ThirdSDKAuthManager.AuthCode.SILENCE_FAILURE.code,
                                LangUtil.getFunnyString(
                                    activity,
                                    R.string.funny_phone_auth_launch_failed,
                                    loginResult.resultMsg
                                )
                            )
                            Logger.logInfo(
                                LangUtil.getFunnyString(
                                    activity,
                                    R.string.funny_phone_auth_launch_failed,
                                    loginResult.resultMsg
                                ),
                                TAG
                            )
                        }

                        "600011" -> {
                            PhoneAuthDelegateManager.quitLogin()
                            // Unlike the launch failures, 600011 reports code -1 and passes
                            // getResultMsg through without the localized wrapper.
                            listener.onFailed(
                                -1,
                                loginResult.resultMsg
                            )
                            Logger.logInfo("一键登录失败: ${loginResult.resultMsg}", TAG)
                        }

                        "700002" -> {
                            // The interaction codes here and below only log. They neither quit the
                            // login nor notify the listener, so this call gives the caller no
                            // result.
                            Logger.logInfo("一键登录交互行为事件，结果码：${loginResult.resultCode}，消息：${loginResult.resultMsg}")
                        }

                        "700003" -> {
                            // 授权页点击checkbox交互行为
                            onChecked(PhoneAuthDelegateManager.getCheckBoxState())
                        }

                        "700004" -> {
                            Logger.logInfo("一键登录交互行为事件，结果码：${loginResult.resultCode}，消息：${loginResult.resultMsg}")
                        }

                        "700020" -> {
                            // 授权页被关闭并销毁
                            Logger.logInfo("一键登录原生授权页已被关闭并销毁，结果码：${loginResult.resultCode}，消息：${loginResult.resultMsg}")
                        }

                        "700006", "700007", "700008", "700009" -> {
                            Logger.logInfo("一键登录交互行为事件，结果码：${loginResult.resultCode}，消息：${loginResult.resultMsg}")
                        }

                        else -> {
                            // Any code that matched nothing above and is not a cancel code ends
                            // the flow as an unknown error. For example, 600099 quits and reports
                            // -1 with a message containing 600099.
                            PhoneAuthDelegateManager.quitLogin()
                            listener.onFailed(
                                -1,
                                LangUtil.getFunnyString(
                                    activity,
                                    R.string.funny_phone_auth_unknown_error,
                                    resultCode
                                )
                            )
                            Logger.logInfo(
                                LangUtil.getFunnyString(
                                    activity,
                                    R.string.funny_phone_auth_unknown_error,
                                    resultCode
                                ),
                                TAG
                            )
                        }
                    }
                }
            }
        )
    }

    companion object {
        /**
         * Tag passed to Logger with this class's entries.
         */
        private const val TAG = "PhoneAuth"
    }
}
