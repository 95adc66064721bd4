/*
 * Picks the base URL for backend service requests and keeps the app's server configuration loaded.
 * The serviceApiBaseUrl getter uses a manual override first, then chooses a host by the region and
 * service environment read from GlobalManager. Fetching config sends GetAppServerConfigRequest and
 * parses the body into a GlobalConfigModel stored on AppConfigManager. Each fetch also flips one
 * of two shared flags: isUpdateConfig after a good parse, or isSwitchBackUpBaseURL after any
 * failure.
 */
package com.belletec.sdk.core.config

import com.belletec.sdk.core.interfaces.IHttpListener
import com.belletec.sdk.core.manager.AppConfigManager
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.model.ServiceEnvironment
import com.belletec.sdk.core.model.config.GlobalConfigModel
import com.belletec.sdk.core.network.RequestHttpManager
import com.belletec.sdk.core.network.request.GetAppServerConfigRequest
import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.utils.CountDownUtil
import com.belletec.sdk.core.utils.JSONTool
import com.belletec.sdk.core.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Process-wide singleton whose flags are shared by all callers; nothing here resets them to false,
 * so one failure keeps the backup host for the rest of the process.
 */
object InternalConfiguration {

    val mainlandServiceApiBaseUrl: String = "https://gateway.cn.example"
    val backupMainlandServiceApiBaseUrl: String = "https://gateway-backup.cn.example"
    val mainlandPreviewApiBaseUrl: String = "https://gateway-preview.cn.example"
    val mainlandInvitationApiBaseUrl: String = "https://gateway-sandbox.cn.example"
    val mainlandInternalApiBaseUrl: String = "https://api.internal.example"
    val mainlandDevelopLocalApiBaseUrl: String = "http://sso-develop.internal.example"

    val overseaServiceApiBaseURL: String = "https://gateway.global.example"
    val overseaInvitationApiBaseUrl: String = "https://gateway-sandbox.global.example"
    val overseaInternalApiBaseUrl: String = "https://api.internal.example"
    val overseaDevelopLocalApiBaseUrl: String = "http://203.0.113.10:8004"

    /** 是否切换到备用域名 */
    private var isSwitchBackUpBaseURL: Boolean = false

    /** 是否已经更新服务配置 */
    private var isUpdateConfig: Boolean = false

    /** 倒计时工具类 */
    private val countDownUtil = CountDownUtil(CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate))

    /**
     * Empty means no override; any non-empty value from setServiceApiBaseUrl wins over every
     * region and environment choice.
     */
    private var overrideServiceApiBaseUrl: String = ""

    /**
     * Recomputed on each read, so changes to the region, the environment or the backup flag apply
     * to the next request.
     */
    fun getServiceApiBaseUrl(): String = serviceApiBaseUrl

    @get:JvmName("serviceApiBaseUrlValue")
    val serviceApiBaseUrl : String
        get() {
            if (overrideServiceApiBaseUrl.isNotEmpty()) {
                return overrideServiceApiBaseUrl
            }
            val isMainLand = GlobalManager.isMainLand
            val serviceEnv = GlobalManager.serviceEnv

            // Example: mainland with Release and the backup flag set resolves to the backup
            // gateway; with the flag clear, to the primary gateway.
            if (isMainLand) {
                return when (serviceEnv) {
                    ServiceEnvironment.Develop -> mainlandDevelopLocalApiBaseUrl
                    ServiceEnvironment.Invitation -> {
                        mainlandInvitationApiBaseUrl
                    }
                    ServiceEnvironment.Preview -> {
                        mainlandPreviewApiBaseUrl
                    }
                    ServiceEnvironment.Internal -> {
                        mainlandInternalApiBaseUrl
                    }
                    ServiceEnvironment.Release -> {
                        if (isSwitchBackUpBaseURL) {
                            backupMainlandServiceApiBaseUrl
                        } else {
                            mainlandServiceApiBaseUrl
                        }
                    }
                    else -> {
                        ""
                    }
                }
            } else {
                // Preview has no overseas entry here, so it reaches the else branch and yields an
                // empty string.
                return when (serviceEnv) {
                    ServiceEnvironment.Develop -> overseaDevelopLocalApiBaseUrl
                    ServiceEnvironment.Invitation -> {
                        overseaInvitationApiBaseUrl
                    }
                    ServiceEnvironment.Internal -> {
                        overseaInternalApiBaseUrl
                    }
                    ServiceEnvironment.Release -> {
                        if (isSwitchBackUpBaseURL) {
                            overseaServiceApiBaseURL
                        } else {
                            overseaServiceApiBaseURL
                        }
                    }
                    else -> {
                        ""
                    }
                }
            }
        }

    /**
     * 在应用启动的时候获取服务配置, 成功后会更新应用配置, 应用配置包含 当前环境支持登录渠道, 支持的支付渠道
     */
    fun initWithFetchServerConfig() {
        // On failure one more fetch is fired with no callback; its result only updates the shared
        // flags and is not retried again.
        fetchServerConfig { success, code, message ->
            if (success) {
                Logger.logInfo("InternalConfiguration=>initWithFetchServerConfig - 初始应用获取配置成功")
            } else {
                Logger.logInfo("InternalConfiguration=>initWithFetchServerConfig - 初始应用配置获取失败 - code:${code}, message:${message}")
                // A failed first request has already set isSwitchBackUpBaseURL, so on mainland
                // Release this retry goes to the backup host.
                fetchServerConfig()
            }
        }
        // 开启倒计时, 结束后重新拉取服务配置
        countDownUtil.startCountdown(600, true, {
            // Do Nothing
        }, { isFinish ->
            // 倒计时结束
            fetchServerConfig()
            // The refresh is issued whatever isFinish reports; the value is only logged.
            Logger.logInfo("InternalConfiguration=>initWithFetchServerConfig - startCountdown - onEnd - isFinish:${isFinish}")
        })
    }

    /**
     * Passing an empty string clears the override and restores region and environment selection.
     */
    fun setServiceApiBaseUrl(url: String) {
        this.overrideServiceApiBaseUrl = url
    }

    /**
     * 获取应用配置
     */
    fun startWithFetchConfig(callback: (success: Boolean, code: Int, message: String) -> Unit) {
        // Once any fetch has parsed successfully, callers get an immediate success with code 200
        // and no network call.
        if (isUpdateConfig) {
            callback.invoke(true, 200, "")
            return
        }
        fetchServerConfig { success, code, message ->
            Logger.logInfo("InternalConfiguration=>startWithFetchConfig - 获取应用配置 - success:${success}, code:${code}, message:${message}")
            // Always invoked once per fetch; on success the message argument carries the raw
            // response body, on failure the service error's message.
            callback.invoke(success, code, message)
        }
    }

    /**
     * 请求服务拉取配置
     */
    private fun fetchServerConfig(callback: ((success: Boolean, code: Int, message: String) -> Unit)? = null) {
        Logger.logInfo("InternalConfiguration=>fetchServerConfig - 发起当前应用配置请求")
        // 发起请求
        val request = GetAppServerConfigRequest()
        RequestHttpManager.request(request, object: IHttpListener {
            override fun onFailure(serviceError: BaseServiceError, headers:  HashMap<String, Any>){
                Logger.logInfo("InternalConfiguration=>fetchServerConfig - onFailure - code:${serviceError.code}, message:${serviceError.message}, traceId:${serviceError.traceId}")
                // Set before the callback runs, so a caller that retries from the callback already
                // uses the backup host.
                isSwitchBackUpBaseURL = true // 当前域名连接不上的情况下,切换备用域名.
                callback?.invoke(false, serviceError.code, serviceError.message)
            }

            override fun onSuccess(code: Int, response: String, headers: HashMap<String, Any>) {
                Logger.logInfo("InternalConfiguration=>fetchServerConfig - onResponse - code:${code}, response:${response}, headers:${headers}")
                // An HTTP success is not enough: the body must also parse into a config model, or
                // it counts as a failure.
                val isSuccess = parseServerConfig(response)
                if (isSuccess) {
                    // Set only here, so startWithFetchConfig skips the network only after a config
                    // was actually stored.
                    isUpdateConfig = true
                } else {
                    isSwitchBackUpBaseURL = true // 配置解析失败的情况下, 切换备用域名
                }
                callback?.invoke(isSuccess, code, response)
            }
        })
    }

    /**
     * 解析配置
     */
    private fun parseServerConfig(response: String): Boolean {
        try {
            // An empty body or a null parse result returns false before anything is stored; an
            // exception thrown later while logging still returns false even though the model was
            // already saved.
            if (response.isEmpty()) return false
            // 解析当前
            val configModel = JSONTool.fromJson(response, GlobalConfigModel::class.java) ?: return false

            // 保存配置
            AppConfigManager.setServerConfig(configModel)

            Logger.logInfo("InternalConfiguration=>parseServerConfig - 当前开启了 [${configModel.getEnabledAuthString()}] 登录渠道")
            Logger.logInfo("InternalConfiguration=>parseServerConfig - 当前开启了 [${configModel.getEnabledPaymentString()}]")
            return true
        } catch (error: Exception) {
            Logger.logInfo("InternalConfiguration=>parseServerConfig - error:${error.message}")
        }
        return false
    }
}
