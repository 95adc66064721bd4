/*
 * Keeps the account agreement state in one preferences file and refreshes it from the server: a
 * local and a remote version number, a flag for whether the agreement dialog should appear, and
 * three agreement URLs. init sets the defaults and the per-app key names, then calls initLocalData
 * to load stored values into fields, then updatePrivacyFromServer. A server response is written
 * only to storage by updateServerPrivacyInfo, so the getters and checkIsAgreementUpdated reflect
 * it only after a later initLocalData. Every storage method uses the key fields, which stay empty
 * until init sets them.
 */
package com.belletec.sdk.core.login.agreement

import android.content.Context
import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.common.CommonPreferences
import com.belletec.sdk.core.config.InternalConfiguration
import com.belletec.sdk.core.interfaces.IHttpListener
import com.belletec.sdk.core.interfaces.IHttpRequestListener
import com.belletec.sdk.core.login.request.GetAccountAgreementRequest
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.manager.HttpManager
import com.belletec.sdk.core.model.login.AccountAgreementModel
import com.belletec.sdk.core.network.error.ServiceError
import com.belletec.sdk.core.utils.JSONTool
import com.belletec.sdk.core.utils.Logger
import java.util.HashMap
import kotlin.math.max

object AccountAgreementManager {
    private const val TAG = "AccountAgreementManager"
    private const val SP_FILENAME = "com.belletec.funnysdk.main.info"

    /**
     * Set to true only at the end of init, so any later init call returns early.
     */
    private var isInit = false
    private var mLocalVersionCode: Int = 0 // 标记本地缓存中登录的版本号
    private var mLocalRemoteVersionCode = 0 // 标记服务器登录的版本号

    /**
     * Keys come in pairs. The plain key holds a value that is read back as a string, and the "new"
     * key holds a typed value. initLocalData copies plain to new and removes the plain key. Every
     * key ends with the app id, so each app keeps separate state in the shared file.
     */
    private var mFunnyAccountSdkAgreementLocalVersionKey = ""
    private var mNewFunnyAccountSdkAgreementLocalVersionKey = ""
    private var mFunnyAccountSdkAgreementRemoteVersionKey = ""
    private var mNewFunnyAccountSdkAgreementRemoteVersionKey = ""

    private var mFunnyAccountSdkAgreementTermsOfUseKey = ""
    private var mFunnyAccountSdkAgreementChildProtocolKey = ""
    private var mFunnyAccountSdkAgreementPrivacyProtocolKey = ""

    private var mFunnyAccountSdkAgreementIsUpdateKey = ""
    private var mNewFunnyAccountSdkAgreementIsUpdateKey = ""

    /**
     * These defaults are used only when storage has no URL for the key. init replaces each one
     * when its argument is non-empty.
     */
    private var defaultTermsOfUseUrl = "https://agreement.example/team/1000000000000000000/user_agreement.html?v=1776928657"
    private var defaultPrivacyProtocolUrl = "https://agreement.example/team/1000000000000000000/privacy_policy.html?v=1776928687"
    private var defaultChildProtocolUrl = "https://agreement.example/team/1000000000000000000/child_privacy.html?v=1776928713"
    /**
     * Acts as a floor for the local version in comparisons, through max(defaultVersionCode,
     * mLocalVersionCode).
     */
    private var defaultVersionCode = 1

    private var mLocalTermsOfUseUrl = ""
    private var mLocalPrivacyProtocolUrl = ""
    private var mLocalChildProtocolUrl = ""

    /**
     * Arguments override defaults only when meaningful. For example, init(ctx, 0, "", "x", "")
     * keeps the default version and the privacy and child URLs, and replaces only the terms URL
     * with "x".
     */
    fun init(context: Context, version: Int, protocolUrl: String, termsOfUseUrl: String, childProtocolUrl: String) {
        Logger.logInfo("$TAG=>初始化本地账号条款")
        // The log line comes before the guard, so repeated calls still log.
        if (isInit) return
        if (version > 0) defaultVersionCode = version
        if (protocolUrl.isNotEmpty()) defaultPrivacyProtocolUrl = protocolUrl
        if (termsOfUseUrl.isNotEmpty()) defaultTermsOfUseUrl = termsOfUseUrl
        if (childProtocolUrl.isNotEmpty()) defaultChildProtocolUrl = childProtocolUrl
        val appId = GlobalManager.getAppId()

        mFunnyAccountSdkAgreementLocalVersionKey = "funnyaccountsdk.agreement.version.local-$appId"
        mNewFunnyAccountSdkAgreementLocalVersionKey = "funnyaccountsdk.agreement.version.new.local-$appId"
        mFunnyAccountSdkAgreementRemoteVersionKey = "funnyaccountsdk.agreement.version.remote-$appId"
        mNewFunnyAccountSdkAgreementRemoteVersionKey = "funnyaccountsdk.agreement.version.new.remote-$appId"
        mFunnyAccountSdkAgreementTermsOfUseKey = "funnyaccountsdk.agreement.u.url-$appId"
        mFunnyAccountSdkAgreementPrivacyProtocolKey = "funnyaccountsdk.agreement.p.url-$appId"
        mFunnyAccountSdkAgreementChildProtocolKey = "funnyaccountsdk.agreement.child.url-$appId"
        mFunnyAccountSdkAgreementIsUpdateKey = "funnyaccountsdk.agreement.is.update-$appId"
        mNewFunnyAccountSdkAgreementIsUpdateKey = "funnyaccountsdk.agreement.new.is.update-$appId"

        // Stored state is loaded before the request is built, so the getters return values even
        // when the request fails.
        initLocalData(context)
        updatePrivacyFromServer(context)

        // This is set after both calls, so if either throws, isInit stays false and init can run
        // again.
        isInit = true
    }

    /**
     * Reads each value from the plain key if it exists, converting it through getSpStrToInt or
     * getSpStrToBool. It then writes the typed value under the new key and deletes the plain key.
     * Otherwise it reads the new key with a default.
     */
    fun initLocalData(context: Context) {
        val storage = CommonPreferences(context, SP_FILENAME)
        // Example: the plain key holds "3". mLocalVersionCode becomes 3, the new key gets 3, and
        // the plain key is removed.
        if (storage.contains(mFunnyAccountSdkAgreementLocalVersionKey)) {
            mLocalVersionCode = getSpStrToInt(storage, mFunnyAccountSdkAgreementLocalVersionKey)
            storage.saveData(mNewFunnyAccountSdkAgreementLocalVersionKey, mLocalVersionCode)
            storage.remove(mFunnyAccountSdkAgreementLocalVersionKey)
        } else {
            mLocalVersionCode = storage.getData(mNewFunnyAccountSdkAgreementLocalVersionKey, defaultVersionCode)
        }
        if (storage.contains(mFunnyAccountSdkAgreementRemoteVersionKey)) {
            mLocalRemoteVersionCode = getSpStrToInt(storage, mFunnyAccountSdkAgreementRemoteVersionKey)
            storage.saveData(mNewFunnyAccountSdkAgreementRemoteVersionKey, mLocalRemoteVersionCode)
            storage.remove(mFunnyAccountSdkAgreementRemoteVersionKey)
        } else {
            // Default 0 means that with no stored server version, the remote version never exceeds
            // a local version of at least defaultVersionCode, which is 1 or a positive init
            // argument.
            mLocalRemoteVersionCode = storage.getData(mNewFunnyAccountSdkAgreementRemoteVersionKey, 0)
        }
        if (storage.contains(mFunnyAccountSdkAgreementIsUpdateKey)) {
            isAccountPrivacyUpdated = getSpStrToBool(storage, mFunnyAccountSdkAgreementIsUpdateKey)
            storage.saveData(mNewFunnyAccountSdkAgreementIsUpdateKey, isAccountPrivacyUpdated)
            storage.remove(mFunnyAccountSdkAgreementIsUpdateKey)
        } else {
            isAccountPrivacyUpdated = storage.getData(mNewFunnyAccountSdkAgreementIsUpdateKey, false)
        }

        // Each URL falls back to its default, then gets trimmed and loses one pair of surrounding
        // quotes. removeSurrounding strips them only when both ends carry a quote, so ` "x" `
        // becomes x.
        mLocalTermsOfUseUrl = storage.getData(mFunnyAccountSdkAgreementTermsOfUseKey, defaultTermsOfUseUrl)
        mLocalTermsOfUseUrl = mLocalTermsOfUseUrl.trim().removeSurrounding("\"")
        mLocalPrivacyProtocolUrl = storage.getData(mFunnyAccountSdkAgreementPrivacyProtocolKey, defaultPrivacyProtocolUrl)
        mLocalPrivacyProtocolUrl = mLocalPrivacyProtocolUrl.trim().removeSurrounding("\"")
        mLocalChildProtocolUrl = storage.getData(mFunnyAccountSdkAgreementChildProtocolKey, defaultChildProtocolUrl)
        mLocalChildProtocolUrl = mLocalChildProtocolUrl.trim().removeSurrounding("\"")

        Logger.logInfo("$TAG=>initLocalData - isAccountPrivacyUpdated: $isAccountPrivacyUpdated, defaultVersionCode: $defaultVersionCode, LocalVersionCode: $mLocalVersionCode, LocalRemoteVersionCode: $mLocalRemoteVersionCode")
        Logger.logInfo("$TAG=>initLocalData - LocalTermsOfUseUrl: $mLocalTermsOfUseUrl")
        Logger.logInfo("$TAG=>initLocalData - LocalPrivacyProtocolUrl: $mLocalPrivacyProtocolUrl")
        Logger.logInfo("$TAG=>initLocalData - LocalChildProtocolUrl: $mLocalChildProtocolUrl")
    }

    /**
     * Set by initLocalData from storage. Cleared in memory and in storage by updatePrivacyStatus.
     */
    private var isAccountPrivacyUpdated = false // 是否需要弹出同意协议弹窗
    fun checkIsAgreementUpdated(): Boolean {
        return isAccountPrivacyUpdated
    }

    fun getTermsOfUseUrl(): String {
        return mLocalTermsOfUseUrl
    }

    fun getPrivacyProtocolUrl(): String {
        return mLocalPrivacyProtocolUrl
    }

    fun getChildProtocolUrlUrl(): String {
        return mLocalChildProtocolUrl
    }

    /**
     * Clears the flag unconditionally, also the stored one. If the remote version is at least max(defaultVersionCode,
     * mLocalVersionCode), it adopts the remote version as local. Example: default 1, local 2,
     * remote 3 gives 2 <= 3, so local becomes 3. With remote 0, nothing changes. The value goes
     * under the new local key, which the next initLocalData reads as an Int.
     */
    fun updatePrivacyStatus(context: Context) {
        val storage = CommonPreferences(context, SP_FILENAME)
        isAccountPrivacyUpdated = false
        storage.saveData(mNewFunnyAccountSdkAgreementIsUpdateKey, false)
        val localVersionCode = max(defaultVersionCode, mLocalVersionCode)
        if (localVersionCode <= mLocalRemoteVersionCode ) {
            mLocalVersionCode = mLocalRemoteVersionCode
            storage.saveData(mNewFunnyAccountSdkAgreementLocalVersionKey, mLocalVersionCode)
        }
    }

    /**
     * Builds the call from GetAccountAgreementRequest's method, base URL, version, path,
     * parameters and headers, and sends it through HttpManager. httpListener parses the body and
     * forwards the result to requestListener.
     */
    fun updatePrivacyFromServer(context: Context) {
        val request = GetAccountAgreementRequest()
        val requestListener = object : IHttpRequestListener<AccountAgreementModel> {
            // Failures are only logged, so stored state stays unchanged.
            override fun onFailure(serviceError: BaseServiceError, headers: HashMap<String, Any>) {
                Logger.logInfo("$TAG=>updatePrivacyFromServer - onFailure - error: $serviceError")
            }

            override fun onSuccess(code: Int, response: AccountAgreementModel, headers: HashMap<String, Any>) {
                Logger.logInfo("$TAG=>updatePrivacyFromServer - onSuccess - response: $response, code: $code, headers: $headers")
                updateServerPrivacyInfo(context, response)
            }
        }
        Logger.logInfo("RequestHttpManager=>request - start")
        // The network check uses GlobalManager.getActivity() rather than the given context. With
        // no network, a failure is reported and nothing is sent.
        if (!HttpManager.checkNetWorkAvailable(GlobalManager.getActivity())) {
            Logger.logInfo("RequestHttpManager=>request - 当前没有可用网络")
            requestListener.onFailure(ServiceError.networkConnectFailed)
            return
        }
        // 将响应字符串解析为 AccountAgreementModel 后回调
        val httpListener = object : IHttpListener {
            override fun onFailure(serviceError: BaseServiceError, headers: HashMap<String, Any>) {
                requestListener.onFailure(serviceError, headers)
            }

            override fun onSuccess(code: Int, response: String, headers: HashMap<String, Any>) {
                // An exception during parsing, or a null result, becomes a failure that carries
                // the trace id taken from the response headers.
                val model: AccountAgreementModel? = try {
                    JSONTool.getGson().fromJson(response, AccountAgreementModel::class.java)
                } catch (e: Exception) {
                    null
                }
                if (model != null) {
                    requestListener.onSuccess(code, model, headers)
                } else {
                    requestListener.onFailure(
                        BaseServiceError(message = "解析数据异常", traceId = HttpManager.getTraceId(headers)),
                        headers
                    )
                }
            }
        }
        try {
            val method = request.method()
            // An empty base URL falls back to the configured service base URL.
            val baseUrl = request.baseUrl().ifEmpty { InternalConfiguration.getServiceApiBaseUrl() }
            val version = request.version()
            val requestPath = request.path()
            // Joins the version and path with exactly one slash when the path has none. Example:
            // version "v1" with path "/a" or "a" both give "v1/a".
            val path = if (requestPath.startsWith("/")) version + requestPath else "$version/$requestPath"
            val parameters = request.parameters()
            val headers = request.headers()
            // The method match ignores case. Any other method is reported as a failure without
            // sending anything.
            when (method.lowercase()) {
                "get" -> HttpManager.get(baseUrl, path, parameters, headers, httpListener)
                "post" -> HttpManager.post(baseUrl, path, parameters, headers, httpListener)
                "delete" -> HttpManager.delete(baseUrl, path, parameters, headers, httpListener)
                else -> requestListener.onFailure(ServiceError.notNetworkMethod)
            }
        } catch (e: Exception) {
            // Any exception while building or sending is reported as an unknown error instead of
            // propagating.
            Logger.logInfo("RequestHttpManager=>SendRequest - error. message=" + e.message)
            requestListener.onFailure(ServiceError.unknownError)
        }
    }

    /**
     * Stores only the non-empty URLs from the response and always stores loginVersion under the
     * new remote key. It sets the new update key to true when loginVersion exceeds
     * max(defaultVersionCode, mLocalVersionCode). Example: default 1, local 1, loginVersion 2
     * gives true, while loginVersion 1 gives false. In-memory fields are not touched here.
     */
    fun updateServerPrivacyInfo(context: Context, model: AccountAgreementModel) {
        val storage = CommonPreferences(context, SP_FILENAME)
        if (!model.privacyProtocolUrl.isEmpty()) storage.saveData(mFunnyAccountSdkAgreementPrivacyProtocolKey, model.privacyProtocolUrl)
        if (!model.termsOfUseUrl.isEmpty()) storage.saveData(mFunnyAccountSdkAgreementTermsOfUseKey, model.termsOfUseUrl)
        if (!model.childProtocolUrl.isEmpty()) storage.saveData(mFunnyAccountSdkAgreementChildProtocolKey, model.childProtocolUrl)

        storage.saveData(mNewFunnyAccountSdkAgreementRemoteVersionKey, model.loginVersion)
        val localVersionCode = max(defaultVersionCode, mLocalVersionCode)
        if (localVersionCode < model.loginVersion) {
            storage.saveData(mNewFunnyAccountSdkAgreementIsUpdateKey, true)
        } else {
            storage.saveData(mNewFunnyAccountSdkAgreementIsUpdateKey, false)
        }
    }

    /**
     * Empty string gives false. Otherwise String.toBoolean is true only for "true" in any letter
     * case. Any exception from reading gives false.
     */
    fun getSpStrToBool(preferences: CommonPreferences, key: String): Boolean {
        try {
            val stringValue = preferences.getString(key, "")
            return if (stringValue.isEmpty()) {
                false
            } else {
                stringValue.toBoolean()
            }
        } catch (e: Exception) {
            Logger.logInfo("$TAG=>getSpStrToBool error:" + e.message)
            return false
        }
    }

    /**
     * Empty string gives 0. A non-numeric value makes toInt throw, and that is caught as 0. For
     * example, "7" gives 7 and "7a" gives 0.
     */
    fun getSpStrToInt(preferences: CommonPreferences, key: String): Int {
        try {
            val stringValue = preferences.getString(key, "")
            return if (stringValue.isEmpty()) {
                0
            } else {
                stringValue.toInt()
            }
        } catch (e: Exception) {
            Logger.logInfo("$TAG=>getSpStrToInt error:" + e.message)
            return 0
        }
    }
}
