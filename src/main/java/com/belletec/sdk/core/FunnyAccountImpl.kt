/*
 * Exposes account and environment details through one stateless class. Each method forwards
 * straight to GlobalManager, EnvConfig, DeviceUtil, AccountManager, HeaderInterceptor or LangUtil.
 * Every result therefore reflects that source at call time, and nothing is cached here.
 */
package com.belletec.sdk.core

import android.app.Activity
import android.content.Context
import com.belletec.sdk.base.config.EnvConfig
import com.belletec.sdk.base.utils.LangUtil
import com.belletec.sdk.core.interceptors.HeaderInterceptor
import com.belletec.sdk.core.manager.login.AccountManager
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.utils.DeviceUtil

class FunnyAccountImpl {

    /**
     * 得到appId
     */
    fun getAppId(): String {
        return GlobalManager.getAppId()
    }


    /**
     * 得到是否是大陆地区
     */
    fun isMainLand(): Boolean {
        return GlobalManager.isMainLand()
    }


    /**
     * 获得国服还是国际服
     */
    fun getServerRegion(): Int {
        // Region and environment come back as the raw Int codes from GlobalManager, with no
        // mapping here.
        return GlobalManager.getServerRegion()
    }


    /**
     * 获得环境code
     */
    fun getEnvCode(): Int {
        return GlobalManager.getEnvCode()
    }


    /**
     * 得到基本的Url
     */
    fun getServerBaseUrl(): String {
        return EnvConfig.getServerBaseUrl()
    }


    /**
     * 获取沙盒环境的url
     */
    fun getSandboxUrl(): String {
        return EnvConfig.getSandBoxUrl()
    }


    /**
     * 获取 DeviceId
     *
     * @param context 上下文
     */
    fun getDeviceId(context: Context): String {
        // The caller supplies the Context, because this class keeps none of its own.
        return DeviceUtil.getDeviceId(context)
    }


    /**
     * 获取 userId
     */
    fun getUserId(): String = AccountManager.getUserId()


    /**
     * 获取 traceId
     */
    fun getTraceId(): String = HeaderInterceptor.getTraceIds()

    /**
     * 获得当前语言
     */
    fun getLanguage(activity: Activity): String = LangUtil.getCurLang(activity)
}
