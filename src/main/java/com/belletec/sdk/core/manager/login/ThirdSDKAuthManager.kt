/*
 * Starts third-party authorization for a chosen platform and routes the outcome back to the
 * caller. startAuth first maps GOOGLE_PLAY to whichever Google variant is enabled in the manifest
 * meta-data. It then sends TapTap and Google Credentials to their delegate managers, and starts an
 * Activity by class name for every other platform. On that Activity path, the listener is stored
 * in callbackMap under the class name, which travels in the Intent as PARAM_CALLBACK_FLAG.
 * onAuthResult later finds the listener through the result's callback flag, and clearCallback
 * removes it.
 */
package com.belletec.sdk.core.manager.login

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import com.belletec.sdk.core.listener.IAuthLoginListener
import com.belletec.sdk.core.manager.TapTapDelegateManager
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.model.AuthLoginResult
import com.belletec.sdk.core.platform.AuthPlatform
import com.belletec.sdk.core.platform.GoogleAuthType
import com.belletec.sdk.core.platform.LoginResultStatus
import com.belletec.sdk.core.platform.ThirdSDKPlatform
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.core.utils.ParcelManifestUtil
import kotlin.jvm.JvmStatic

object ThirdSDKAuthManager {

    private const val TAG = "ThirdSDKAuthManager"

    const val PARAM_IS_BIND_ACCOUNT = "isBindAccount"

    const val PARAM_WEB_JS_METHOD_NAME = "webJsMethodName"

    const val PARAM_WEB_JS_NAME = "webJsName"

    const val PARAM_CALLBACK_FLAG = "callbackFlag"

    const val PARAM_EXTRA = "extraParam"

    /**
     * Holds listeners for Activity-based auth, keyed by the target Activity class name. A later
     * startAuth for the same class replaces the earlier listener, and entries stay until
     * clearCallback removes them.
     */
    private val callbackMap = HashMap<String, IAuthLoginListener>()

    /**
     * 授权结果状态码
     */
    enum class AuthCode(val code: Int) {
        // 静默授权失败
        SILENCE_FAILURE(-2),

        // 授权失败
        FAILURE(0),

        // 授权中途取消
        CANCEL(-1001),

        // 授权成功
        SUCCESS(2);
    }

    /**
     * 使用[ThirdSDKPlatform]版本，启动指定平台的授权
     *
     * @param activity Context
     * @param authPlatform 授权平台
     * @param isBindAccount 当前是否是绑定账号场景
     * @param webJsMethodName 写入授权结果的JS方法名
     * @param webCallBackJsName 写入授权结果的JS名称
     * @param extraParam 需要透传到授权链路的数据
     * @param callback 授权回调回调
     */
    fun startAuth(
        activity: Activity,
        authPlatform: AuthPlatform,
        isBindAccount: Boolean = false,
        webJsMethodName: String = "",
        webCallBackJsName: String = "",
        extraParam: HashMap<String, Any> = HashMap(),
        callback: IAuthLoginListener?
    ) {
        // Resolving first means the module check, the login type and the error messages below all
        // use the platform actually chosen; for example, GOOGLE_PLAY may become
        // GOOGLE_CREDENTIALS.
        val resolvedAuthPlatform = resolveAuthPlatform(activity, authPlatform)
        val sdkPlatform = resolvedAuthPlatform.getSdkPlatform()
        // A null sdkPlatform means the resolved platform has no third-party SDK to launch, so the
        // call fails immediately with an unsupported-platform result.
        if (sdkPlatform != null) {
            // If the meta-data flag check returns false, the else branch answers at once with a
            // FAILURE result.
            if (checkModule(activity, sdkPlatform.getModuleFlag())) {
                when (sdkPlatform) {
                    // TapTap登录特殊处理
                    ThirdSDKPlatform.TAPTAP -> {
                        // The delegate only receives the activity and a listener, so this wrapper
                        // stamps the bind flag and JS names onto its result before forwarding the
                        // status unchanged.
                        TapTapDelegateManager.login(activity, object : IAuthLoginListener {
                            override fun onResult(status: Int, authLoginResult: AuthLoginResult) {
                                authLoginResult.isBindAccount = isBindAccount
                                authLoginResult.webJsMethodName = webJsMethodName
                                authLoginResult.webJsName = webCallBackJsName
                                callback?.onResult(status, authLoginResult)
                            }
                        })
                    }

                    ThirdSDKPlatform.GOOGLE_CREDENTIALS -> {
                        GoogleCredentialsAuthDelegateManager.login(activity, object : IAuthLoginListener {
                            override fun onResult(status: Int, authLoginResult: AuthLoginResult) {
                                authLoginResult.isBindAccount = isBindAccount
                                authLoginResult.webJsMethodName = webJsMethodName
                                authLoginResult.webJsName = webCallBackJsName
                                callback?.onResult(status, authLoginResult)
                            }
                        })
                    }

                    // 其它平台
                    else -> {
                        // Only this path uses callbackMap. The result arrives later through
                        // onAuthResult rather than through a direct listener call.
                        startAuthActivityByComponent(
                            activity,
                            sdkPlatform.className,
                            isBindAccount,
                            webJsMethodName,
                            webCallBackJsName,
                            callback,
                            extraParam
                        )
                    }
                }
            } else {
                Logger.logError("${TAG}=>未注册${sdkPlatform.getDisplayName()}授权模块，无法使用${sdkPlatform.getDisplayName()}授权")
                val authLoginResult = AuthLoginResult()
                authLoginResult.isBindAccount = isBindAccount
                authLoginResult.webJsMethodName = webJsMethodName
                authLoginResult.webJsName = webCallBackJsName
                authLoginResult.errorMessage =
                    "未注册${sdkPlatform.getDisplayName()}授权模块，无法使用${sdkPlatform.getDisplayName()}授权"
                authLoginResult.loginType = resolvedAuthPlatform.platformName
                authLoginResult.loginResult = LoginResultStatus.FAILURE.status
                // Both failure branches invoke the callback synchronously with AuthCode.FAILURE.
                // With a null callback, the failure is only logged.
                callback?.onResult(AuthCode.FAILURE.code, authLoginResult)
            }
        } else {
            Logger.logError("${TAG}=>不支持的授权平台: ${resolvedAuthPlatform.platformName}")
            val authLoginResult = AuthLoginResult().apply {
                this.isBindAccount = isBindAccount
                this.webJsMethodName = webJsMethodName
                webJsName = webCallBackJsName
                errorMessage = "不支持的授权平台: ${resolvedAuthPlatform.platformName}"
                loginType = resolvedAuthPlatform.platformName
                loginResult = LoginResultStatus.FAILURE.status
            }
            callback?.onResult(AuthCode.FAILURE.code, authLoginResult)
        }
    }

    /**
     * Only GOOGLE_PLAY is remapped. With both Google modules enabled, the global GoogleAuthType
     * decides. With only credentials enabled, GOOGLE_CREDENTIALS is chosen. Otherwise GOOGLE_PLAY
     * stays, even if its own module is off, and startAuth then reports the missing module. For
     * example, play off and credentials on gives GOOGLE_CREDENTIALS.
     */
    private fun resolveAuthPlatform(activity: Activity, authPlatform: AuthPlatform): AuthPlatform {
        if (authPlatform != AuthPlatform.GOOGLE_PLAY) return authPlatform
        val hasGooglePlay = checkModule(activity, ThirdSDKPlatform.GOOGLE_PLAY.getModuleFlag())
        val hasGoogleCredentials = checkModule(activity, ThirdSDKPlatform.GOOGLE_CREDENTIALS.getModuleFlag())
        return when {
            hasGooglePlay && hasGoogleCredentials -> when (GlobalManager.getGoogleAuthType()) {
                GoogleAuthType.GOOGLE_CREDENTIALS -> AuthPlatform.GOOGLE_CREDENTIALS
                GoogleAuthType.GOOGLE_PLAY -> AuthPlatform.GOOGLE_PLAY
            }

            hasGoogleCredentials -> AuthPlatform.GOOGLE_CREDENTIALS
            else -> AuthPlatform.GOOGLE_PLAY
        }
    }

    /**
     * 检测授权平台SDK模块是否正常配置
     * @param activity Context
     * @param sdkPlatform 授权平台
     */
    fun checkAuthModule(activity: Activity, sdkPlatform: ThirdSDKPlatform): Boolean {
        return checkModule(activity, sdkPlatform.getModuleFlag())
    }

    /**
     * 通过组件类名启动授权平台的Activity
     */
    private fun startAuthActivityByComponent(
        activity: Activity,
        className: String,
        isBindAccount: Boolean,
        webJsMethodName: String,
        webCallBackJsName: String,
        callback: IAuthLoginListener?,
        extraParam: HashMap<String, Any> = HashMap()
    ) {
        // A null callback leaves the map untouched, so any earlier listener stored for the same
        // class name stays in place.
        callback?.let {
            callbackMap[className] = callback
        }
        val intent = Intent()
        intent.putExtra(PARAM_IS_BIND_ACCOUNT, isBindAccount)
        intent.putExtra(PARAM_WEB_JS_METHOD_NAME, webJsMethodName)
        intent.putExtra(PARAM_WEB_JS_NAME, webCallBackJsName)
        // The class name doubles as the callback key. The started Activity has to return it as the
        // AuthLoginResult callback flag for onAuthResult to find the listener.
        intent.putExtra(PARAM_CALLBACK_FLAG, className)
        intent.putExtra(PARAM_EXTRA, extraParam)
        // The explicit component points into the host app's own package, so the class must be an
        // Activity declared there.
        intent.component = ComponentName(activity.packageName, className)
        activity.startActivity(intent)
    }

    /**
     * 将授权结果传递给[callbackMap]中key为[AuthLoginResult.getCallbackFlag]的回调
     * @param authCode 授权状态码 CANCEL 中途取消 SUCCESS 授权成功 FAILURE 授权失败
     * @param authLoginResult 授权参数信息
     */
    fun onAuthResult(authCode: AuthCode, authLoginResult: AuthLoginResult) {
        // A null or empty flag reaches no listener and is only logged. The listener is not removed
        // here, so further results carrying the same flag reach it again.
        val callbackFlag = authLoginResult.callbackFlag
        if (callbackFlag != null && callbackFlag.isNotEmpty()) {
            val callback = callbackMap[callbackFlag]
            callback?.onResult(authCode.code, authLoginResult)
        }
        Logger.logDebug("TAG=>onAuthResult authCode:$authCode, authLoginResult: $authLoginResult")
    }

    /**
     * 清除third sdk的回调
     */
    @JvmStatic
    fun clearCallback(callbackFlag: String?) {
        // Null or empty flags are ignored, which matches the only keys onAuthResult will look up.
        if (callbackFlag != null && callbackFlag.isNotEmpty()) {
            callbackMap.remove(callbackFlag)
        }
    }

    /**
     * 检测三方SDK模块是否已正常注册
     */
    private fun checkModule(activity: Activity, name: String): Boolean {
        // Every module check, including the Google resolution, goes through this Boolean meta-data
        // lookup.
        return ParcelManifestUtil.getAppMetaDataBool(activity, name)
    }

}
