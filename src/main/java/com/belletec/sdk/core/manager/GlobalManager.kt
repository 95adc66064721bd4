package com.belletec.sdk.core.manager

import android.app.Activity
import android.content.pm.PackageManager
import com.belletec.sdk.base.manager.BaseGlobalManager
import com.belletec.sdk.base.model.unity.MiniGameModel
import com.belletec.sdk.base.utils.Logger
import com.belletec.sdk.base.utils.SharePreferenceUtil
import com.belletec.sdk.core.common.ActivityStack
import com.belletec.sdk.core.config.InternalConfiguration
import com.belletec.sdk.core.enums.ModuleCategory
import com.belletec.sdk.core.lifecycle.GlobalLifecycleManager
import com.belletec.sdk.core.manager.login.AccountManager
import com.belletec.sdk.core.model.AppConfigModel
import com.belletec.sdk.core.model.ServiceEnvironment
import com.belletec.sdk.core.pay.model.FunnyIAPProduct
import com.belletec.sdk.core.platform.GoogleAuthType
import com.belletec.sdk.core.utils.DeviceUtil
import com.belletec.sdk.core.utils.JSONTool
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.core.utils.NetworkUtils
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
        // BaseGlobalManager.init runs on every call, the module start, account restore, observer
        // registration and server config fetch only once. isInit is set afterwards, so if one throws, the next call retries.
        if (isInit) {
            return
        }
        FunnySDKManager.init(activity)
        // The saved account comes back before the first login, and the page and module observers
        // are registered once.
        AccountManager.initLocalHistory(activity)
        GlobalLifecycleManager.register(activity)
        InternalConfiguration.initWithFetchServerConfig()
        isInit = true
    }

    fun updateActivity(activity: Activity) {
        BaseGlobalManager.updateActivity(activity)
        ActivityStack.pushActivity(activity)
    }

    fun removeActivity(activity: Activity) {
        ActivityStack.popActivity(activity)
    }

    val activityStack: List<Activity> get() = ActivityStack.getActivityStack()

    val activityStackSize: Int get() = ActivityStack.getActivityStack().size

    fun getActivityStackInfo(): String = activityStack.joinToString(" -> ") { it.localClassName }

    fun isPreInit(): Boolean = BaseGlobalManager.isPreInit()

    fun checkNetWorkAvailable(): Boolean = NetworkUtils.isNetworkAvailable(getActivity()) == 1

    fun updateEnableLog(enable: Boolean) {
        HttpManager.updateEnableLog(enable)
    }

    fun updateLang(language: String, activity: Activity) {
        LangUtil.updateLang(language, activity)
    }

    fun getActivity(): Activity {
        return BaseGlobalManager.getActivity()
    }

    @get:JvmName("activityValue")
    val activity: Activity get() = getActivity()

    fun getAppId(): String {
        return BaseGlobalManager.getAppId()
    }

    @get:JvmName("appIdValue")
    val appId: String get() = getAppId()

    /**
     * The app's own config file in assets (belletec_sdk_common_config.json), read once.
     */
    private val appConfigModel: AppConfigModel by lazy {
        JSONTool.fromJson(AssetsManager.readAssetsFile(getActivity(), "belletec_sdk_common_config.json"), AppConfigModel::class.java)
            ?: AppConfigModel()
    }

    fun getChannel(): String = AssetsManager.readAssetsConfig(getActivity())?.channel ?: appConfigModel.channel

    @get:JvmName("channelValue")
    val channel: String get() = getChannel()

    fun getDeviceModel(): String = DeviceUtil.getDeviceModel()

    @get:JvmName("deviceModelValue")
    val deviceModel: String get() = getDeviceModel()

    /**
     * From the ENV meta-data code; a code no environment has gives Develop.
     */
    val serviceEnv: ServiceEnvironment
        get() = ServiceEnvironment.entries.firstOrNull { it.code == getEnvCode() } ?: ServiceEnvironment.Develop

    /**
     * Names the server that the stored records belong to, e.g. "mainland_release".
     */
    val serviceTargetStr: String get() = (if (isMainLand()) "mainland" else "overseas") + "_" + serviceEnv.envName

    fun getIAPServiceEnv(): String = appConfigModel.iapServiceEnv

    fun getModuleConfigModel(module: ModuleCategory): HashMap<String, Any> = appConfigModel.getConfigByModule(module)

    var googleAuthType: GoogleAuthType = GoogleAuthType.GOOGLE_PLAY
        @JvmName("googleAuthTypeValue") get

    fun getGoogleAuthType(): GoogleAuthType = googleAuthType

    /** The role and products of the last order, for the reports that follow it. */
    var roleName: String = ""
    var serviceId: String = ""
    var roleId: String = ""
    val productList: MutableList<FunnyIAPProduct> = mutableListOf()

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
        return BaseGlobalManager.isMainLand()
    }

    @get:JvmName("isMainLandValue")
    val isMainLand: Boolean get() = isMainLand()

    fun setMainLand(isMainLandFlag: Boolean) {
        Logger.logDebug("GlobalManager setMainLand isMainLandFlag: $isMainLandFlag")
        BaseGlobalManager.setMainLand(isMainLandFlag)
    }


    fun getMainLandFlag(): String {
        return BaseGlobalManager.getMainLandFlag()
    }

    @get:JvmName("mainLandFlagValue")
    val mainLandFlag: String get() = getMainLandFlag()


    fun setServerRegion(serverRegion: Int) {
        BaseGlobalManager.setServerRegion(serverRegion)
    }


    fun getServerRegion(): Int {
        return BaseGlobalManager.getServerRegion()
    }


    fun getEnvCode(): Int {
        return BaseGlobalManager.getEnvCode()
    }


    fun getPackageName(): String {
        return BaseGlobalManager.getPackageName()
    }

    @get:JvmName("packageNameValue")
    val packageName: String get() = getPackageName()

    fun getAppName(): String = BaseGlobalManager.getAppName()

    @get:JvmName("appNameValue")
    val appName: String get() = getAppName()

    fun getUserAgent(): String {
        return BaseGlobalManager.getUserAgent()
    }

    fun setManualConfig(isManual: Boolean) {
        BaseGlobalManager.setManualConfig(isManual)
    }

    fun getManualConfig(): Boolean {
        return BaseGlobalManager.getManualConfig()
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

    @get:JvmName("updateGuestIdFlagValue")
    val updateGuestIdFlag: Boolean get() = getUpdateGuestIdFlag()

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
