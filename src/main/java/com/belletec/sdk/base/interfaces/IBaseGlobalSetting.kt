/*
 * Contract for the process-wide settings that BaseGlobalManager exposes: app identity and version,
 * mainland and server-region flags, environment code, event reporting, an NTP-backed clock and the
 * SDK version. Setup runs through preInit, init and updateActivity with the current activity.
 * HttpManager calls preInit on first use and updateActivity after that.
 */
package com.belletec.sdk.base.interfaces

import android.app.Activity
import java.util.Date

interface IBaseGlobalSetting {
    fun preInit(activity: Activity)
    fun getMainLandFlag(): String
    fun isMainLand(): Boolean
    fun setMainLand(isMainLandFlag: Boolean)
    fun getAppId(): String
    fun setAppId(appId: String)
    fun getPackageName(): String
    fun getAppName(): String
    fun getActivity(): Activity
    fun getAppVersionCode(): Int
    fun getAppVersionName(): String
    fun getUserAgent(): String
    fun getEnvCode(): Int
    fun getServerRegion(): Int
    fun setServerRegion(serverRegion: Int)
    fun getManualConfig(): Boolean
    fun setManualConfig(isManual: Boolean)
    fun initFunnyDB(activity: Activity, channelType: Int = 1, enableDebug: Boolean, accessKeyId: String, accessKeySecret: String, endPoint: String)
    fun reportEvent(eventName: String, customProperty: String)
    fun reportEventWithMap(eventName: String, properties: String, basePropertyMap: HashMap<String, Any>)
    fun initNTPClient()
    /**
     * The interceptors pass SystemClock.elapsedRealtime() and turn the returned Date into epoch
     * seconds for signing.
     */
    fun getNtpDate(elapsedRealtime: Long): Date
    fun getSdkVersion(isNativeVersion: Boolean): String
    fun setSdkVersion(sdkVersion: String)
    fun init(activity: Activity)
    fun updateActivity(activity: Activity)

}
