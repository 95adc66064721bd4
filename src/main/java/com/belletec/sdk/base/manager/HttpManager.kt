/*
 * Process-wide front for one OkhttpManager, handling requests, global headers, timeouts and
 * logging. init registers a HeaderInterceptor and starts the client once with EnvConfig's base
 * URL. Each request method and updateEnableLog call init first when needed, so callers can skip
 * it. setGlobalHeader makes sure BaseGlobalManager holds the activity and fills default User-Agent
 * and Accept-Language headers before passing the map on.
 */
package com.belletec.sdk.base.manager

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import com.belletec.sdk.base.config.EnvConfig
import com.belletec.sdk.core.interceptors.HeaderInterceptor
import com.belletec.sdk.base.utils.LangUtil
import com.belletec.sdk.base.utils.NetworkUtils
import com.belletec.sdk.network.HttpCallback
import com.belletec.sdk.network.OkhttpManager
import java.util.Locale

object HttpManager {
    private val mOkhttpHttpManager = OkhttpManager()
    /**
     * Cached user agent; empty means it has not been built yet.
     */
    private var userAgent = ""
    private var isInit = false
    fun init(enableLog: Boolean) {
        // Repeat calls are ignored, so the first enableLog value holds until updateEnableLog
        // changes it.
        if(isInit) return
        // The interceptor is added before initOkHttp is called.
        mOkhttpHttpManager.addInterceptor(HeaderInterceptor())
        mOkhttpHttpManager.initOkHttp(EnvConfig.getServerBaseUrl(), enableLog)
        isInit = true
    }

    fun updateEnableLog(enableLog: Boolean) {
        // When init has not run yet, the client starts with this same flag before it is applied.
        if (!isInit) init(enableLog)
        mOkhttpHttpManager.updateEnableLog(enableLog)
    }

    fun setEnableIpConnect(enableIpConnect: Boolean) {
        mOkhttpHttpManager.setEnableIpConnect(enableIpConnect)
    }

    fun get(url: String, path: String, params: HashMap<String, Any>, headers: HashMap<String, String>?, callback: HttpCallback) {
        // Lazy init through a request method starts with logging off.
        if(!isInit) init(false)
        mOkhttpHttpManager.get(url, path, params, headers, callback)
    }
    fun delete(url: String, path: String, params: HashMap<String, Any>, headers: HashMap<String, String>?, callback: HttpCallback) {
        if(!isInit) init(false)
        mOkhttpHttpManager.delete(url, path, params, headers, callback)
    }
    fun post(url: String, path: String, params: HashMap<String, Any>, headers: HashMap<String, String>?, callback: HttpCallback) {
        if(!isInit) init(false)
        mOkhttpHttpManager.post(url, path, params, headers,  callback)
    }
    fun postJson(url: String, path: String, jsonBody: String, headers: HashMap<String, String>?, callback: HttpCallback) {
        if(!isInit) init(false)
        mOkhttpHttpManager.postJson(url, path, jsonBody, headers,  callback)
    }

    fun checkNetWorkAvailable(activity: Activity): Boolean {
        // Only a NetworkUtils result of 1 counts as available.
        return NetworkUtils.isNetworkAvailable(activity) == 1
    }

    fun setConnectTimeOut(timeOut: Int) {
        // Zero or negative values are ignored, and the previous timeout stays in place.
        if (timeOut <= 0) return
        mOkhttpHttpManager.setConnectTimeOut(timeOut)
    }

    fun setGlobalHeader(activity: Activity, headersMap: HashMap<String, String>) {
        // The first call pre-initializes the global settings with this activity; later calls only
        // swap in the new activity.
        if(!BaseGlobalManager.isPreInit()) BaseGlobalManager.preInit(activity)
        else BaseGlobalManager.updateActivity(activity)
        // Values the caller supplies win, and defaults only fill missing keys. The caller's own
        // map is modified.
        if (!headersMap.containsKey("User-Agent")) {
            headersMap["User-Agent"] = getUserAgent(activity)
        }
        if (!headersMap.containsKey("Accept-Language")) {
            headersMap["Accept-Language"] = LangUtil.getCurLang(activity)
        }
        mOkhttpHttpManager.setHeader(headersMap)
    }

    private fun getUserAgent(activity: Activity): String {
        // Built once and reused, so a later locale change does not update it.
        if (userAgent.isNotEmpty()) return userAgent
        val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_META_DATA)
        val versionName = packageInfo.versionName
        val locale = Locale.getDefault()
        // The result has the form pkg/V ChannelSDK/2.6.1 (Linux; U; Android R; en-US; Model
        // Build/ID).
        userAgent = activity.packageName + "/" + versionName +
                " ChannelSDK/2.6.1" +
                " (Linux; U; Android " + Build.VERSION.RELEASE +
                "; " + locale.language + "-" + locale.country +
                "; " + Build.MODEL +
                " Build/" + Build.ID + ")"
        return userAgent
    }

}
