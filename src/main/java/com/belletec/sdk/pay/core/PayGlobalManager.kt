/*
 * Keeps the current activity process-wide and forwards app, region, environment, package and event
 * calls to BaseGlobalManager, and device and language calls to base utilities. init must run
 * before getLanguage, because activity is lateinit.
 */
package com.belletec.sdk.pay.core

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import com.belletec.sdk.base.manager.BaseGlobalManager
import com.belletec.sdk.base.utils.DeviceTool
import com.belletec.sdk.base.utils.LangUtil

/**
 * The object holds an Activity in a static field, which this lint suppression permits.
 */
@SuppressLint("StaticFieldLeak")
object PayGlobalManager {

    private var isInit = false

    lateinit var activity: Activity
        private set

    /**
     * BaseGlobalManager init and the activity update run on every call, so the latest activity is
     * kept, while PayManager.initPayModule with an empty config runs only on the first call.
     */
    fun init(activity: Activity) {
        BaseGlobalManager.init(activity)
        this.activity = activity

        if (isInit) return

        PayManager.initPayModule(activity, "")
        isInit = true
    }

    fun getAppId(): String {
        return BaseGlobalManager.getAppId()
    }

    fun isMainLand(): Boolean {
        return BaseGlobalManager.isMainLand()
    }

    fun getServerRegion(activity: Activity): Int {
        return BaseGlobalManager.getServerRegion()
    }

    fun getEnvCode(activity: Activity): Int {
        return BaseGlobalManager.getEnvCode()
    }

    fun getDeviceId(context: Context): String {
        return DeviceTool.getDeviceId(context)
    }

    /**
     * Throws UninitializedPropertyAccessException if init has not yet assigned activity.
     */
    fun getLanguage() = LangUtil.getCurLang(activity)

    fun getPackageName(): String {
        return BaseGlobalManager.getPackageName()
    }

    fun reportEvent(event: String, params: String) {
        BaseGlobalManager.reportEvent(event, params)
    }

    fun initFunnyDB(
        activity: Activity,
        channelType: Int = 1,
        enableDebug: Boolean,
        accessKeyId: String,
        accessKeySecret: String,
        endPoint: String,
    ) {
        BaseGlobalManager.initFunnyDB(
            activity,
            channelType,
            enableDebug,
            accessKeyId,
            accessKeySecret,
            endPoint,
        )
    }

    fun getTraceId(): String {
        return ""
    }
}
