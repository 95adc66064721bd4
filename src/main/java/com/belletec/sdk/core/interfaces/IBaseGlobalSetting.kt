/*
 * Contract for SDK-wide settings: initialising with an activity and an optional JSON config,
 * setting up analytics and an NTP clock, holding the current activity, app identity and version
 * data and a mainland flag, and reporting events.
 */
package com.belletec.sdk.core.interfaces

import android.app.Activity

import java.util.Date

interface IBaseGlobalSetting {

    fun preInit(activity: Activity)

    /**
     * configJson defaults to an empty string, so callers may init without passing any config.
     */
    fun init(activity: Activity, configJson: String = "")

    fun initFunnyDB(
        activity: Activity,
        channelType: Int = 1,
        enableDebug: Boolean,
        accessKeyId: String,
        accessKeySecret: String,
        endPoint: String
    )

    fun getActivity(): Activity

    fun updateActivity(activity: Activity)

    fun getSdkVersion(isNativeVersion: Boolean): String

    fun setSdkVersion(sdkVersion: String)

    fun setAppId(appId: String)

    fun getAppId(): String

    fun getAppName(): String

    fun getAppVersionName(): String

    fun getAppVersionCode(): Int

    /**
     * 获取包名
     *
     * @return String
     */
    fun getPackageName(): String

    fun getMainLandFlag(): String

    fun initNTPClient()

    /**
     * The result is nullable, so callers must handle a missing date for the given elapsed-realtime
     * value.
     */
    fun getNtpDate(elapsedRealtime: Long): Date?

    fun isMainLand(): Boolean
    fun setMainLand(isMainLandFlag: Boolean)

    fun reportEvent(eventName: String, customProperty: String)
    fun reportEventWithMap(eventName: String, properties: String, basePropertyMap: HashMap<String, Any>)

    fun getUserAgent(): String
}
