/*
 * Assembles the query parameters and headers for one API request from opt-in flags that subclasses
 * override, along with the path, which is left to them. Both maps belong to the instance and keys
 * are only ever added, so repeated calls refill the same keys and return the same map objects. For
 * a POST, headers() signs either body() or the JSON of parameters() and merges in nonce, timestamp
 * and sign. build() fills both maps eagerly by the same rules.
 */
package com.belletec.sdk.core.network

import android.os.SystemClock
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.manager.login.AccountManager
import com.belletec.sdk.base.utils.EncryptUtil
import com.belletec.sdk.core.utils.JSONTool
import com.belletec.sdk.core.utils.Logger
import java.util.UUID

abstract class RequestBuilder : IRequestBuilder {

    /**
     * header 数据
     */
    private val headersHashMap = HashMap<String, String>()

    /**
     * 参数
     */
    private val paramsHashMap = HashMap<String, Any>()

    /**
     * An empty base URL makes RequestHttpManager fall back to
     * InternalConfiguration.serviceApiBaseUrl.
     */
    override fun baseUrl(): String = ""

    /**
     * Returns the live map, not a copy, so keys set by earlier calls or by build() stay in it even
     * when every flag is off.
     */
    override fun parameters(): HashMap<String, Any> {

        if (isUseAppID())
            paramsHashMap["app_id"] = GlobalManager.appId
        if (isUseChannel())
            paramsHashMap["channel"] = GlobalManager.channel
        if (isUseDeviceInfo()) {
            paramsHashMap["device_id"] = GlobalManager.getDeviceId(GlobalManager.activity)
            paramsHashMap["device_name"] = GlobalManager.deviceModel
        }
        return paramsHashMap
    }

    override fun headers(): HashMap<String, String> {
        if (isUseAppID())
            headersHashMap["app_id"] = GlobalManager.appId ?: ""
        if (isUseDeviceInfo()) {
            headersHashMap["device_id"] = GlobalManager.getDeviceId(GlobalManager.activity)
            headersHashMap["device_name"] = GlobalManager.deviceModel
        }
        // An empty token adds nothing, but it also leaves any Authorization header from an earlier
        // call in place.
        if (hasToken() && AccountManager.token.isNotEmpty())
            headersHashMap["Authorization"] = "Bearer ${AccountManager.token}"
        // Signing is decided only by method() being post, in any case. When body() is empty, the
        // signed text is the JSON of parameters(), which also fills paramsHashMap.
        if (method().lowercase() == "post") {
            val signatureStr : String = if (body().isNullOrEmpty()) {
                JSONTool.toJson(parameters())
            } else {
                body()
            }
            headersHashMap.putAll(signatureHandler(signatureStr))
        }
        return headersHashMap
    }

    override fun isSignature(): Boolean = true

    override fun isRetryFromNetworkError(): Boolean = true

    override fun version() = "v1"

    override fun isNotRefreshedToken() = true

    override fun hasToken(): Boolean = false

    override fun isUseAppID(): Boolean = false

    override fun isUseChannel(): Boolean = false

    override fun isUseDeviceInfo(): Boolean = false

    override fun method(): String = "get"

    override fun body(): String = ""

    /**
     * 拼接 header的 签名数据
     * nonce=UUID随机字符串&timestamp=时间戳&sign=签名结果
     */
    internal fun signatureHandler(rawData: String): HashMap<String, String> {
        Logger.logInfo("RequestBuilder=>signatureHandler - rawData:$rawData")
        val nonce = UUID.randomUUID().toString()
        val currentTime = GlobalManager.getNtpDate(SystemClock.elapsedRealtime())
        // 时间戳取 秒
        val timestamp = (currentTime.time / 1000).toString()
        // The digest input is timestamp, nonce and rawData joined in that order with no
        // separators. For example, 12345678 ms gives timestamp "12345" and the input "12345" +
        // nonce + rawData. Because the nonce is a fresh UUID on every call, identical data still
        // signs differently.
        val sign = EncryptUtil.digestBySHA256(timestamp+ nonce + rawData)
        val mapResult = HashMap<String, String>()
        mapResult["nonce"] = nonce
        mapResult["timestamp"] = timestamp
        mapResult["sign"] = sign

        return mapResult
    }

    /**
     * Follows the rules of parameters() and headers(), except that device_name is the literal
     * "android". A later parameters() or headers() call with device info on replaces it with
     * deviceModel. Each POST build replaces nonce, timestamp and sign.
     */
    fun build() {
        if (isUseAppID()) {
            paramsHashMap["app_id"] = GlobalManager.appId
            headersHashMap["app_id"] = GlobalManager.appId
        }
        if (isUseChannel())
            paramsHashMap["channel"] = GlobalManager.channel
        if (isUseDeviceInfo()) {
            paramsHashMap["device_id"] = GlobalManager.getDeviceId(GlobalManager.activity)
            paramsHashMap["device_name"] = "android"
            headersHashMap["device_id"] = GlobalManager.getDeviceId(GlobalManager.activity)
            headersHashMap["device_name"] = "android"
        }
        if (hasToken() && AccountManager.token.isNotEmpty())
            headersHashMap["Authorization"] = "Bearer ${AccountManager.token}"

        if (method().lowercase() == "post") {
            val signatureStr : String = if (body().isNullOrEmpty()) {
                JSONTool.toJson(parameters())
            } else {
                body()
            }
            headersHashMap.putAll(signatureHandler(signatureStr))
        }
    }

}
