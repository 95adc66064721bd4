package com.belletec.sdk.base.interfaces

import android.app.Activity
import java.util.Date

interface IBaseGlobalSetting {
    fun preInit(activity: Activity)
    val mainLandFlag: String
    var isMainLand: Boolean
    var appId: String?
    val packageName: String
    val appName: String
    val activity: Activity
    val appVersionCode: Int
    val appVersionName: String
    val userAgent: String
    val envCode: Int
    var serverRegion: Int
    var manualConfig: Boolean
    /**
     * channelType defaults to 1 when omitted.
     */
    fun initFunnyDB(activity: Activity, channelType: Int = 1, enableDebug: Boolean, accessKeyId: String, accessKeySecret: String, endPoint: String)
    fun reportEvent(eventName: String, customProperty: String)
    fun reportEventWithMap(eventName: String, properties: String, basePropertyMap: HashMap<String, Any>)
    fun initNTPClient()
    /**
     * Callers pass SystemClock.elapsedRealtime() and get the NTP-corrected time for that moment.
     */
    fun getNtpDate(elapsedRealtime: Long): Date
    fun getSdkVersion(isNativeVersion: Boolean): String
    fun setSdkVersion(sdkVersion: String)
    fun init(activity: Activity)
    fun updateActivity(activity: Activity)

}
