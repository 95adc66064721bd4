/*
 * Runs a Douyin authorization login and reports its outcome to ThirdSDKAuthManager. init stores
 * the web callback context in the object's fields, reads the app id from manifest meta-data,
 * configures and initializes the Douyin open SDK, then calls login, which sends the authorization
 * request. The outcome arrives through handleAuthSuccess, handleAuthCancel or handleAuthFail. Each
 * handler builds an AuthLoginResult from the stored fields, then finishes the activity passed to
 * init. Because this state lives in a singleton, init must run before any handler, and a second
 * init overwrites the context of a pending one.
 */
package com.belletec.sdk.douyin

import android.app.Activity
import com.bytedance.sdk.open.aweme.adapter.image.picasso.PicassoOpenImageServiceImpl
import com.bytedance.sdk.open.aweme.adapter.okhttp.OpenNetworkOkHttpServiceImpl
import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.aweme.init.DouYinOpenSDKConfig
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.DouYinOpenConfig
import com.belletec.sdk.base.interfaces.IActivityCallback
import com.belletec.sdk.base.utils.ParcelManifestUtil
import com.belletec.sdk.core.manager.login.ThirdSDKAuthManager
import com.belletec.sdk.core.model.AuthLoginResult
import com.belletec.sdk.core.platform.AuthPlatform
import com.belletec.sdk.core.platform.LoginResultStatus
import com.belletec.sdk.douyin.service.OpenHostInfoServiceImpl
import com.belletec.sdk.douyin.service.OpenLogServiceImpl

object DouyinAuthManager {

    private const val META_DATA_DOUYIN_APP_ID = "com.belletec.funnysdk.DouyinAppId"
    private const val META_DATA_DOUYIN_IS_DEV_ENV = "com.belletec.sdk.auth.douyin.DevEnv"
    private const val META_DATA_DOUYIN_IS_AUTO_TRACK = "com.belletec.sdk.auth.douyin.EnableTrack"

    /**
     * Context copied into every result; set by init and never cleared by the handlers.
     */
    private var webJsName: String? = ""
    private var webJsMethodName: String? = ""
    private var isBindAccount = false
    private var callbackFlag: String? = ""
    /**
     * Finishes the activity given to init; each handler nulls it after use, so a later handler
     * call does not finish that activity again.
     */
    private var activityCallback: IActivityCallback? = null

    fun init(
        activity: Activity,
        webJsName: String?,
        webJsMethodName: String?,
        isBindAccount: Boolean,
        callbackFlag: String?
    ) {
        this.webJsName = webJsName
        this.webJsMethodName = webJsMethodName
        this.isBindAccount = isBindAccount
        this.callbackFlag = callbackFlag
        val douyinAppId = ParcelManifestUtil.getApplicationMetaData(
            activity,
            META_DATA_DOUYIN_APP_ID
        )
        // Created before the app id check so that the failure path below can also finish the
        // activity.
        this.activityCallback = object : IActivityCallback {
            override fun finish() {
                activity.finish()
            }
        }
        // A missing app id fails at once, leaving the SDK unconfigured and sending no
        // authorization request.
        if (douyinAppId.isEmpty()) {
            handleAuthFail("请在 AndroidManifest.xml 配置 Douyin appId")
            return
        }
        val isAutoTrack = ParcelManifestUtil.getAppMetaDataBool(activity, META_DATA_DOUYIN_IS_AUTO_TRACK)
        // 初始化抖音SDK配置
        var openConfigBuilder = DouYinOpenSDKConfig.Builder()
            .context(activity)
            .clientKey(douyinAppId)
            .logService(OpenLogServiceImpl())
            .networkService(OpenNetworkOkHttpServiceImpl())
            .imageService(PicassoOpenImageServiceImpl())
            .hostInfoService(OpenHostInfoServiceImpl(activity, douyinAppId))
            .useClientTicket(false)
            .autoStartTracker(isAutoTrack)

        // The SDK configuration is installed first, then the API config, and both precede login,
        // which creates the API instance.
        DouYinOpenApiFactory.initConfig(openConfigBuilder.build())
        // 初始化 OpenApi 调用
        val openConfig = DouYinOpenConfig(douyinAppId)
        DouYinOpenApiFactory.init(openConfig)

        login(activity)
    }

    /**
     * Relies on the SDK configured by init; the results it leads to carry the context that init
     * stored.
     */
    fun login(activity: Activity) {
        // 初始化 OpenApi 调用
        val douYinOpenApi = DouYinOpenApiFactory.create(activity)
        val isDevEnv = ParcelManifestUtil.getAppMetaDataBool(activity, META_DATA_DOUYIN_IS_DEV_ENV)

        // 需要申请授权的权限
        val request = Authorization.Request()
        // 开放平台的用户基础信息
        request.scope = "user_info"
        // In a dev environment the scope becomes "user_info,trial.whitelist".
        if (isDevEnv) {
            request.scope += ",trial.whitelist"
        }
        request.state = "BelletecDouyinAuth"
        // Fully qualified class name passed as the entry the authorization result is returned to.
        request.callerLocalEntry = "com.belletec.sdk.douyin.douyinapi.DouYinEntryActivity"

        // 网页授权方式：二维码
        request.webAuthType = "qrcode"
        douYinOpenApi.authorize(request)
    }

    /**
     * Fills the code, nickname and raw data; errorMessage is left unset.
     */
    fun handleAuthSuccess(nickName: String, authCode: String?, rawData: String) {
        val loginResult = AuthLoginResult()
        loginResult.webJsName = webJsName
        loginResult.webJsMethodName = webJsMethodName
        loginResult.isBindAccount = isBindAccount
        loginResult.callbackFlag = callbackFlag
        loginResult.loginType = AuthPlatform.DOUYIN.platformName
        loginResult.loginResult = LoginResultStatus.SUCCESS.status
        loginResult.code = authCode
        loginResult.nickName = nickName
        loginResult.rawData = rawData

        ThirdSDKAuthManager.onAuthResult(ThirdSDKAuthManager.AuthCode.SUCCESS, loginResult)

        // Reporting happens before finishing, and clearing the callback means only the first
        // handler call closes the activity.
        activityCallback?.finish()
        activityCallback = null
    }

    /**
     * Reports a cancel with a fixed user-cancelled message and no code.
     */
    fun handleAuthCancel() {
        val loginResult = AuthLoginResult()
        loginResult.webJsName = webJsName
        loginResult.webJsMethodName = webJsMethodName
        loginResult.isBindAccount = isBindAccount
        loginResult.callbackFlag = callbackFlag
        loginResult.loginType = AuthPlatform.DOUYIN.platformName
        loginResult.loginResult = LoginResultStatus.CANCEL.status
        loginResult.errorMessage = "用户取消授权"

        ThirdSDKAuthManager.onAuthResult(ThirdSDKAuthManager.AuthCode.CANCEL, loginResult)

        activityCallback?.finish()
        activityCallback = null
    }

    /**
     * Also called by init when the app id is missing; the given message becomes errorMessage.
     */
    fun handleAuthFail(errorMsg: String) {
        val loginResult = AuthLoginResult()
        loginResult.webJsName = webJsName
        loginResult.webJsMethodName = webJsMethodName
        loginResult.isBindAccount = isBindAccount
        loginResult.callbackFlag = callbackFlag
        loginResult.loginType = AuthPlatform.DOUYIN.platformName
        loginResult.loginResult = LoginResultStatus.FAILURE.status
        loginResult.errorMessage = errorMsg

        ThirdSDKAuthManager.onAuthResult(ThirdSDKAuthManager.AuthCode.FAILURE, loginResult)

        activityCallback?.finish()
        activityCallback = null
    }
}
