package com.belletec.sdk.core.manager

import android.app.Activity
import android.content.pm.PackageManager
import com.belletec.sdk.base.manager.BaseGlobalManager
import com.belletec.sdk.base.model.unity.MiniGameModel
import com.belletec.sdk.base.utils.Logger
import com.belletec.sdk.base.utils.SharePreferenceUtil
import com.belletec.sdk.core.utils.DeviceUtil
import java.util.Date
import java.util.UUID

/**
 * Process-wide SDK state. Most accessors delegate to BaseGlobalManager; guest-id flags live only
 * in memory.
 */
object GlobalManager {

    private const val TAG: String = "GlobalManager"

    private var isInit = false

    private var isUpdateGuestId = false

    private var isUpdateGuestIdOnce = false

    /**
     * Last generated guest id; stays empty until a regeneration happens in this process.
     */
    private var uuid: String = ""

    @Throws(PackageManager.NameNotFoundException::class)
    fun preInit(activity: Activity) {
        BaseGlobalManager.preInit(activity)
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun init(activity: Activity) {
        BaseGlobalManager.init(activity)
        Logger.logInfo("GlobalManager=>init() isInit:$isInit")
        // BaseGlobalManager.init runs on every call, but FunnySDKManager.init only once. isInit is
        // set afterwards, so if it throws, the next call retries.
        if (isInit) {
            return
        }
        FunnySDKManager.init(activity)
        isInit = true
    }

    fun updateActivity(activity: Activity) {
        BaseGlobalManager.updateActivity(activity)
    }

    fun getActivity(): Activity {
        return BaseGlobalManager.activity
    }

    fun getAppId(): String {
        return BaseGlobalManager.appId
    }

    fun setAppId(appId: String) {
        Logger.logDebug("setAppId appId: $appId", TAG)
        BaseGlobalManager.setAppId(appId)
    }


    fun getSdkVersion(isNativeVersion: Boolean = true): String {
        return BaseGlobalManager.getSdkVersion(isNativeVersion)
    }

    fun setSdkVersion(sdkVersion: String) {
        Logger.logDebug("setSdkVersion sdkVersion: $sdkVersion", TAG)
        BaseGlobalManager.setSdkVersion(sdkVersion)
    }


    fun isMainLand(): Boolean {
        return BaseGlobalManager.isMainLand
    }

    fun setMainLand(isMainLandFlag: Boolean) {
        Logger.logDebug("GlobalManager setMainLand isMainLandFlag: $isMainLandFlag")
        BaseGlobalManager.setMainLand(isMainLandFlag)
    }


    fun getMainLandFlag(): String {
        return BaseGlobalManager.mainLandFlag
    }


    fun setServerRegion(serverRegion: Int) {
        BaseGlobalManager.setServerRegion(serverRegion)
    }


    fun getServerRegion(): Int {
        return BaseGlobalManager.serverRegion
    }


    fun getEnvCode(): Int {
        return BaseGlobalManager.envCode
    }


    fun getPackageName(): String {
        return BaseGlobalManager.packageName
    }

    fun getUserAgent(): String {
        return BaseGlobalManager.userAgent
    }

    fun setManualConfig(isManual: Boolean) {
        BaseGlobalManager.setManualConfig(isManual)
    }

    fun getManualConfig(): Boolean {
        return BaseGlobalManager.manualConfig
    }

    fun getDeviceId(activity: Activity): String {
        return DeviceUtil.getDeviceId(activity)
    }

    /**
     * true makes and persists a new UUID and saves the update flag. false only stops regeneration;
     * isUpdateGuestIdOnce stays set.
     */
    fun regenerateGuestId(isUpdate: Boolean) {
        if (isUpdate) {
            uuid = UUID.randomUUID().toString()
            SharePreferenceUtil.saveGuestId(getActivity(), uuid)
            SharePreferenceUtil.saveUpdateGuestIdFlag(getActivity())
        }
        isUpdateGuestId = isUpdate
        if(isUpdate){
            isUpdateGuestIdOnce = true
        }
    }

    /**
     * Reports whether regeneration was ever enabled in this process, not the current mode.
     */
    fun getUpdateGuestIdFlag(): Boolean {
        return isUpdateGuestIdOnce
    }

    fun getGuestId(activity: Activity): String {
        // While regeneration is on, every call makes and stores a fresh UUID, so two calls return
        // different ids.
        if (isUpdateGuestId) {
            uuid = UUID.randomUUID().toString()
            SharePreferenceUtil.saveGuestId(getActivity(), uuid)
            return uuid
        }
        // Order is stored guest id, then device id when nothing non-empty is stored.
        val guestId = SharePreferenceUtil.getGuestId(activity)
        if (guestId.isNotEmpty()) {
            return guestId
        }
        return getDeviceId(activity)
    }

    fun getNtpDate(elapsedRealtime: Long): Date {
        return BaseGlobalManager.getNtpDate(elapsedRealtime)
    }

    fun reportEvent(eventName: String, customProperty: String) {
        BaseGlobalManager.reportEvent(eventName, customProperty)
    }

    fun openWeChatMiniGame(activity: Activity, miniGameModel: MiniGameModel): Boolean {
        return WeChatDelegateManager.openMiniProgram(
            activity,
            miniGameModel.miniGameUserName,
            miniGameModel.path,
            miniGameModel.miniProgramType
        )
    }
}
