/*
 * Holds app and SDK settings for the whole process behind IBaseGlobalSetting. preInit reads the
 * package name, label and version from the PackageManager. init also starts the HTTP, NTP and
 * share-config managers a single time. The app id, mainland flag and server region come from an
 * explicit setter if one was called; otherwise they are read from manifest meta-data through the
 * stored activity and cached. An activity must therefore be supplied before those getters run.
 * Event reporting and NTP time are forwarded to BaseTrackManager and NTPClient.
 */
package com.belletec.sdk.base.impl

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import com.belletec.sdk.base.event.BaseTrackManager
import com.belletec.sdk.base.interfaces.IBaseGlobalSetting
import com.belletec.sdk.base.manager.HttpManager
import com.belletec.sdk.base.ntp.NTPClient
import com.belletec.sdk.base.share.ShareConfigManager
import com.belletec.sdk.base.utils.Logger
import com.belletec.sdk.base.utils.ParcelManifestUtil
import java.util.Date
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Suppress("PropertyName")
abstract class BaseGlobalSettingImpl : IBaseGlobalSetting {
    companion object {
        private const val ENV = "com.belletec.funnysdk.ENV"
        private const val FUNNY_APP_ID_KEY = "com.belletec.funnysdk.FunnyAppId"
        private const val SDK_MAINLAND = "com.belletec.funnysdk.Mainland"
        private const val SERVER_REGION = "com.belletec.funnysdk.ServerRegion"

        private const val TAG = "BaseGlobalManager"
    }

    /**
     * Set only after init has finished its one-time manager setup, so repeated init calls skip
     * that setup.
     */
    private var isInit = false
    private var isPreInit = false

    /**
     * Reading this before preInit, init or updateActivity has assigned it throws
     * UninitializedPropertyAccessException, and the meta-data getters all read it.
     */
    private lateinit var activity: Activity
    private var versionCode: Int = 0

    // region Version and Brand

    //init
    private var isInitAppId = false
    /**
     * Each cached setting has a pair of flags: one for an explicit setter call and one for a
     * meta-data read already done. A setter value always wins over meta-data.
     */
    private var isInitMetaMainLand = false
    private var isInitMainLand = false
    private var isMainLandFlag = false
    private var isInitRegion = false
    /**
     * Default of 1; it is replaced on the first getServerRegion call unless setServerRegion ran
     * first.
     */
    private var mServerRegion: Int = 1

    // 用于记录Meta中SERVER_REGION是否已经解析过
    private var isInitMetaRegion = false
    /**
     * Only stored and returned here; nothing in this class branches on it.
     */
    private var isManualConfig = false

    //ENV
    private var sdkEnvCode = 1
    private var appName = ""
    private var packageName = ""
    private var appId = ""
    private var userAgent = ""

    // 当前使用的版本
    private var versionName = ""

    private var sdkVersion = ""

    /**
     * Throws NameNotFoundException if the PackageManager lookups fail, leaving isPreInit false.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    override fun preInit(activity: Activity) {
        this.activity = activity
        this.packageName = activity.packageName
        val pm = activity.packageManager
        val pi = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA)
        val ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        this.appName = pm.getApplicationLabel(ai).toString()
        // A null versionName becomes an empty string, so the user agent never contains "null".
        this.versionName = pi.versionName ?: ""
        this.versionCode = pi.versionCode
        isPreInit = true
    }

    fun isPreInit(): Boolean {
        return isPreInit
    }

    /**
     * Returns true once preInit alone has run, even before the managers in init are started.
     */
    fun isInit(): Boolean {
        return isPreInit || isInit
    }

    @Throws(PackageManager.NameNotFoundException::class)
    override fun init(activity: Activity) {
        this.activity = activity
        // The activity is stored before the early return, so a repeated init still refreshes it.
        if (!isPreInit) {
            preInit(activity)
        }

        Logger.logInfo("GlobalManager=>init() isInit:$isInit")
        if (isInit) {
            return
        }
        // These start-up calls run only on the first successful init; initNTPClient returns at
        // once because its check runs on a background coroutine.
        HttpManager.init(false)
        initNTPClient()
        ShareConfigManager.init(activity)
        isInit = true
    }

    override fun initFunnyDB(activity: Activity, channelType: Int, enableDebug: Boolean, accessKeyId: String, accessKeySecret: String, endPoint: String) {
        BaseTrackManager.initFunnyDB(activity, channelType, enableDebug, accessKeyId, accessKeySecret, endPoint)
    }

    override fun reportEvent(eventName: String, customProperty: String) {
        BaseTrackManager.reportEventCore(eventName, customProperty)
    }

    override fun reportEventWithMap(eventName: String, properties: String, basePropertyMap: HashMap<String, Any>) {
        BaseTrackManager.reportEventWithMap(eventName, properties, basePropertyMap)
    }

    override fun updateActivity(activity: Activity) {
        this.activity = activity
    }

    override fun getActivity(): Activity {
        return activity
    }

    /**
     * If the meta-data read gives an empty string, nothing is cached and the next call reads the
     * manifest again. A non-empty result is kept.
     */
    override fun getAppId(): String {
        // ---- 已通过setAppId设置过，直接返回
        if (isInitAppId) {
            return appId
        }

        // ---- 已有值则直接返回
        if (appId.isNotEmpty()) {
            return appId
        }

        // ---- 既没给也没解析过的情况下，进行一次Meta解析。
        try {
            // Any exception is logged and swallowed, and appId keeps its current empty value.
            appId = ParcelManifestUtil.getApplicationMetaData(activity, FUNNY_APP_ID_KEY)
        } catch (e: Exception) {
            Logger.logDebug("$TAG getAppId error: ${e.message}")
        }
        return appId
    }

    override fun setAppId(appId: String) {
        Logger.logDebug("$TAG setAppId appId: $appId")
        this.isInitAppId = true
        this.appId = appId
    }

    override fun getSdkVersion(isNativeVersion: Boolean): String {
        // ---- 若已设置此缓存则直接使用此缓存的内容
        if (sdkVersion.isNotEmpty() && !isNativeVersion) {
            return sdkVersion
        }
        // Callers that pass isNativeVersion true, such as getUserAgent, always get this literal,
        // even when setSdkVersion stored another value.
        return "2.6.1"
    }

    override fun setSdkVersion(sdkVersion: String) {
        Logger.logDebug("$TAG setSdkVersion sdkVersion: $sdkVersion")
        this.sdkVersion = sdkVersion
    }

    override fun isMainLand(): Boolean {

        // ---- 已通过setMainLand设置过，直接返回设置的结果
        if (isInitMainLand) {
            return isMainLandFlag
        }
        // ---- 若没有被初始化过，并且解析过Meta（防止重复IO和重复解析）
        if (isInitMetaMainLand) {
            return isMainLandFlag
        }
        // The comparison ignores case, so "TRUE" or "True" gives true, and any other value gives
        // false. The flag is then cached.
        isMainLandFlag =
            "true".equals(ParcelManifestUtil.getApplicationMetaData(activity, SDK_MAINLAND), ignoreCase = true)
        // ---标记Meta解析过，防止重复IO和重复解析
        isInitMetaMainLand = true
        return isMainLandFlag
    }

    override fun setMainLand(isMainLandFlag: Boolean) {
        Logger.logDebug("$TAG setMainLand isMainLandFlag: $isMainLandFlag")
        isInitMainLand = true
        this.isMainLandFlag = isMainLandFlag
    }

    override fun getMainLandFlag(): String {
        return isMainLand().toString()
    }

    override fun setServerRegion(serverRegion: Int) {
        this.mServerRegion = serverRegion
        isInitRegion = true
    }

    /**
     * Priority is an explicit setter value, then a cached meta-data result, then a fresh parse.
     * For example, meta "3" gives 3, while a missing value or "x" gives 0 when mainland and 1
     * otherwise.
     */
    override fun getServerRegion(): Int {
        // ---- 若已设置此缓存则直接使用此缓存的内容
        if (isInitRegion) {
            return mServerRegion
        }
        // ---- 若没有被初始化过，并且解析过Meta（防止重复IO和重复解析）
        if (isInitMetaRegion) {
            return mServerRegion
        }
        // The read is marked as done before parsing, so a bad value is not parsed again and the
        // fallback stays cached.
        isInitMetaRegion = true
        val metaRegion = ParcelManifestUtil.getApplicationMetaData(activity, SERVER_REGION)

        if (metaRegion.isNullOrEmpty()) {
            // ---- 没设置则按是否大陆决定（大陆为0，海外为1）
            mServerRegion = if (isMainLand()) 0 else 1
            return mServerRegion
        }
        // toIntOrNull returns null instead of throwing for text such as "abc", and that case falls
        // through to the mainland fallback.
        val regionInt = metaRegion.toIntOrNull()
        if (regionInt != null) {
            mServerRegion = regionInt
            return regionInt
        }
        // ---- 配置错误则按是否大陆决定
        mServerRegion = if (isMainLand()) 0 else 1
        return mServerRegion
    }


    /**
     * Unlike the other meta-data getters, this one reads the manifest again on every call. An
     * empty value or a non-numeric value such as "dev" gives 1.
     */
    override fun getEnvCode(): Int {
        val funnyEnv = ParcelManifestUtil.getApplicationMetaData(activity, ENV)
        if (funnyEnv.isEmpty()) {
            return 1
        }
        var result = 1
        try {
            result = Integer.parseInt(funnyEnv)
        } catch (e: Exception) {
            Logger.logDebug("$TAG getEnvCode error: ${e.message}")
        }

        return result
    }
    // endregion

    // region CHANNEL INFO
    override fun getPackageName(): String {
        return packageName
    }

    override fun getAppVersionName(): String {
        return this.versionName
    }

    override fun getAppVersionCode(): Int {
        return this.versionCode
    }

    override fun getAppName(): String {
        return appName
    }

    /**
     * `UserAgent` 构成
     * 包名/项目版本 渠道标记/渠道版本 （操作系统; 系统语言; 设备型号 版本信息）
     */
    override fun getUserAgent(): String {
        // The string is built once and reused, so later locale changes or preInit results do not
        // show up in it.
        if (userAgent.isNotEmpty()) {
            return userAgent
        }
        val locale = Locale.getDefault()
        // For example, "com.x/1.0 ChannelSDK/2.6.1 (Linux; U; Android 13; en-US; Pixel 7
        // Build/TQ3A)".
        userAgent = "$packageName/$versionName ChannelSDK/${getSdkVersion(true)} (Linux; U; Android ${Build.VERSION.RELEASE}; ${locale.language}-${locale.country}; ${Build.MODEL} Build/${Build.ID})"
        return userAgent
    }

    // endregion

    // region BaseConf
    override fun setManualConfig(isManual: Boolean) {
        isManualConfig = isManual
    }

    override fun getManualConfig(): Boolean {
        return isManualConfig
    }
    // endregion

    // region NTP
    override fun initNTPClient() {
        // Runs in GlobalScope, so the check is not tied to any lifecycle and can finish after init
        // has returned.
        GlobalScope.launch(Dispatchers.IO) {
            NTPClient.check()
        }
    }

    /**
     * The result depends on NTPClient having calibrated; elapsedRealtime is passed through
     * unchanged.
     */
    override fun getNtpDate(elapsedRealtime: Long): Date {
        return NTPClient.sCalibratedTimeWithNTP.get(elapsedRealtime)
    }
    // endregion
}
