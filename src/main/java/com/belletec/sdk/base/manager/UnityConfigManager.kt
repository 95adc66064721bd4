/*
 * Holds the config set through setUnityBaseConfig and derives the server base URL and its host
 * from it. It returns an empty string instead of null when the config, URL or host is missing. The
 * server region is read from BaseGlobalManager.
 */
package com.belletec.sdk.base.manager

import com.belletec.sdk.base.model.UnityBaseConfig
import com.belletec.sdk.base.utils.StringUtil

object UnityConfigManager {
    private var mUnityBaseConfig: UnityBaseConfig? = null

    fun setUnityBaseConfig(unityBaseConfig: UnityBaseConfig) {
        mUnityBaseConfig = unityBaseConfig
    }

    fun getUnityBaseConfig(): UnityBaseConfig? {
        return mUnityBaseConfig
    }

    fun getServerRegion(): Int {
        return BaseGlobalManager.getServerRegion()
    }

    fun getBaseServerUrl(): String {
        mUnityBaseConfig ?: return ""
        val baseUrl = mUnityBaseConfig?.baseUrl
        if (baseUrl.isNullOrEmpty()) return ""
        return baseUrl
    }

    fun getBaseServerUrlHost(): String {
        val baseUrl = getBaseServerUrl()
        if (baseUrl.isEmpty()) return ""
        val host = StringUtil.getUrlHost(baseUrl)
        // Also empty when StringUtil cannot extract a host from the URL.
        if (host.isNullOrEmpty()) return ""
        return host
    }
}
