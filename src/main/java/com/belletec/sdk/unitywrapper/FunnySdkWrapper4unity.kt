/*
 * Bridges calls from Unity C# scripts into the Android SDK. Each method takes the live Unity
 * activity from UnityPlayer.currentActivity and hands the work to UnityEngineManager,
 * GlobalManager, BaseGlobalManager or SharePreference. Calls that open UI are posted to the main
 * thread with GlobalScope.launch(Dispatchers.Main), while storage, analytics and config reads run
 * on the calling thread. Results reach Unity either as return values (JSON text, stored strings,
 * booleans) or through a FunnySdkUnityCallBack. Initialization and LoadNativeInfo both call
 * EngineManager.register before they touch the managers.
 */
package com.belletec.sdk.unitywrapper

import android.content.Intent
import android.net.Uri
import android.widget.Toast

import com.belletec.sdk.base.manager.BaseGlobalManager
import com.belletec.sdk.base.manager.UnityConfigManager
import com.belletec.sdk.base.model.unity.MiniGameModel
import com.belletec.sdk.core.ui.CommonWebViewActivity
import com.belletec.sdk.base.unity.UnityThreadHandler
import com.belletec.sdk.base.unity.callback.FunnySdkUnityCallBack
import com.belletec.sdk.base.utils.JSONTool
import com.belletec.sdk.base.utils.LangUtil
import com.belletec.sdk.base.utils.Logger
import com.belletec.sdk.base.utils.SharePreference
import com.belletec.sdk.core.interfaces.IUnityUserCenter
import com.belletec.sdk.core.listener.IAuthLoginListener
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.manager.login.ThirdSDKAuthManager
import com.belletec.sdk.core.model.AuthLoginResult
import com.belletec.sdk.core.model.unity.NativeConfig
import com.belletec.sdk.core.platform.AuthPlatform
import com.belletec.sdk.main.manager.EngineManager
import com.belletec.sdk.main.manager.UnityEngineManager
import com.unity3d.player.UnityPlayer

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * unity的桥接类，主要用于C#和Java之间对接
 */
class FunnySdkWrapper4unity {

    /**
     * sdk初始化
     */
    fun Initialize() {
        // Registration always comes before initSDK, and both overloads do it the same way; this
        // overload passes empty strings for the app id and the config.
        EngineManager.register()
        UnityEngineManager.initSDK(UnityPlayer.currentActivity, "", "")
    }


    /**
     * sdk初始化
     * @param appId 游戏id
     * @param config sdk配置信息
     */
    fun Initialize(appId: String, config: String) {
        EngineManager.register()
        UnityEngineManager.initSDK(UnityPlayer.currentActivity, appId, config)
    }


    fun EnableAnalysis(param: String) {
        Logger.logDebug("FunnyDB 开始初始化", TAG)
        // Parsing runs outside the try block, so a failure while parsing reaches the caller
        // instead of being logged.
        val map: MutableMap<String, String> = JSONTool.jsonToMapString(param)
        try {
            // Every map lookup uses !!, so the JSON must hold accessKeyId, accessKeySecret,
            // endPoint, app_id and sdk_version. A missing key throws a NullPointerException, which
            // the catch below logs.
            BaseGlobalManager.initFunnyDB(
                UnityPlayer.currentActivity,
                1,
                false,
                map["accessKeyId"]!!,
                map["accessKeySecret"]!!,
                map["endPoint"]!!
            )
            // The app id and SDK version are stored only if initFunnyDB returned without throwing.
            // If any earlier key is missing, these steps are skipped.
            GlobalManager.setAppId(map["app_id"]!!)
            GlobalManager.setSdkVersion(map["sdk_version"]!!)
            Logger.logDebug("FunnyDB 初始化成功", TAG)
        } catch (e: Exception) {
            Logger.logError("EnableAnalysis error: ${e.message}", TAG)
        }
    }

    fun ReportAnalysisEvent(eventName: String, params: String) {
        // The event name and params string are passed on unchanged, with no parsing or checking
        // here.
        BaseGlobalManager.reportEvent(eventName, params)
        Logger.logDebug("FunnyDB 上报了 $eventName", TAG)
    }

    /**
     * 获取游客id
     */
    fun GetGuestId() {
        // Nothing is returned to Unity. The device id and channel given to the callback are only
        // logged.
        UnityEngineManager.getGustId(UnityPlayer.currentActivity) { deviceId, channel ->
            Logger.logDebug("${TAG} GetGuestId deviceId: $deviceId, channel: $channel")
        }
    }


    /**
     * 三方授权登录
     * @param provider 授权平台（视AuthPlatform类为准）
     * @param unityCallBack 授权结果回调
     */
    fun Authorize(provider: Int, unityCallBack: FunnySdkUnityCallBack?) {
        Logger.logDebug("${TAG} Authorize provider: $provider")
        // The provider is matched against AuthPlatform.code. An unknown code fails at once with
        // -1, calling the callback directly on the caller's thread rather than through
        // UnityThreadHandler.
        val platform = AuthPlatform.values().find { it.code == provider}
        if(platform == null){
            Logger.logDebug("${TAG} Authorize: could not find platform")
            unityCallBack?.InvokeFailureHandler(-1, "could not find platform")
            return
        }
        // The login flow is started on the main thread, so Authorize returns before any result
        // arrives.
        GlobalScope.launch(Dispatchers.Main) {
            UnityEngineManager.authLogin(UnityPlayer.currentActivity, platform, object :
                IAuthLoginListener {
                override fun onResult(status: Int, authLoginResult: AuthLoginResult) {
                    // For a guest login, the guest id is regenerated with false before the result
                    // is reported, whatever the status is.
                    if (authLoginResult.loginType == AuthPlatform.GUEST.platformName) {
                        GlobalManager.regenerateGuestId(false)
                    }
                    Logger.logDebug("${TAG} Authorize onResult status: $status, authLoginResult: $authLoginResult")
                    Logger.logDebug("${TAG} Authorize onResult status: $status, getAuthResultStr: ${authLoginResult.getAuthResultStr()}")
                    // Only the SUCCESS code reaches the success handler. Every other status goes
                    // to the failure handler, with a fallback message when errorMessage is
                    // null.
                    if (status == ThirdSDKAuthManager.AuthCode.SUCCESS.code) {
                        UnityThreadHandler.invokeSuccessHandler(unityCallBack,authLoginResult.getAuthResultStr())
                    } else {
                        UnityThreadHandler.invokeFailureHandler(unityCallBack,status,authLoginResult.errorMessage ?: "未知错误，请重试")
                    }
                }

            })
        }
    }

    fun SaveLocalData(key: String, data: String) {
        Logger.logDebug("${TAG} SaveLocalData key: $key, data: $data")
        // Each call builds a new SharePreference on the current activity. Save, get and delete all
        // work on the same key space.
        SharePreference(UnityPlayer.currentActivity).saveData(key, data)
    }

    fun GetLocalData(key: String): String? {
        // The default is null, so a key that was never saved, or was deleted, returns null to
        // Unity.
        val localData = SharePreference(UnityPlayer.currentActivity).getStrData(key, null)
        Logger.logDebug("${TAG} GetLocalData key: $key, localData: $localData")
        return localData
    }

    fun DeleteLocalData(key: String) {
        Logger.logDebug("${TAG} DeleteLocalData key: $key")
        SharePreference(UnityPlayer.currentActivity).removeKey(key)
    }

    fun OpenFeedback(playerID: String) {
        Logger.logDebug("${TAG} OpenFeedback playerID: $playerID")
        // The feedback screen is opened on the main thread with the player id as given.
        GlobalScope.launch(Dispatchers.Main) {
            UnityEngineManager.openFeedback(UnityPlayer.currentActivity, playerID)
        }
    }

    fun OpenConsumerService(url: String) {
        Logger.logDebug("${TAG} OpenConsumerService=>url:$url")
        // The intent targets CommonWebViewActivity and carries the URL as its data.
        val intent = Intent(UnityPlayer.currentActivity, CommonWebViewActivity::class.java)
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.data = Uri.parse(url)
        }catch (e:Exception){
            Logger.logDebug("${TAG} OpenConsumerService=>error:${e.message}")
        }
        // The activity is started even if the try block above threw. In that case the intent may
        // carry no data or flag.
        UnityPlayer.currentActivity.startActivity(intent)
    }

    fun OpenAnnouncement(data: String) {
        Logger.logDebug("${TAG} OpenAnnouncement=>data:$data")
        GlobalScope.launch(Dispatchers.Main) {
            // The billboard receives the raw data string on the main thread.
            UnityEngineManager.openBillBoard(UnityPlayer.currentActivity, data)
        }
    }

    fun TrackData(data: String, eventName: String) {
        Logger.logDebug("${TAG} TrackData data: $data, eventName: $eventName")
        // TrackData forwards to UnityEngineManager.trackData with the arguments in the order data,
        // then event name. ReportAnalysisEvent goes to BaseGlobalManager instead.
        UnityEngineManager.trackData(data, eventName)
    }

    fun ShowDatePicker(date: String) {
        Logger.logDebug("${TAG} ShowDatePicker date: $date")
        GlobalScope.launch(Dispatchers.Main) {
            // The picker is shown on the main thread, starting from the given date string.
            UnityEngineManager.showDatePicker(UnityPlayer.currentActivity, date) { date, view ->
                SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)
            }
        }
    }

    fun SetLanguage(language: String) {
        Logger.logDebug("${TAG} SetLanguage language: $language")
        GlobalScope.launch(Dispatchers.Main) {
            // Language changes are applied on the main thread against the current activity.
            LangUtil.updateLang(language, UnityPlayer.currentActivity)
        }
    }

    fun OpenUserCenter(iUnityUserCenter: IUnityUserCenter) {
        GlobalScope.launch(Dispatchers.Main) {
            // The user center gets the IUnityUserCenter from Unity as its link back to the game.
            UnityEngineManager.openUserCenter(UnityPlayer.currentActivity, iUnityUserCenter)
        }
    }

    fun LoadNativeInfo(): String? {
        val gameActivity = UnityPlayer.currentActivity
        // The current activity is pushed into GlobalManager and the engine is registered before
        // any values are read.
        GlobalManager.updateActivity(gameActivity)
        EngineManager.register()


        val appId = GlobalManager.getAppId()
        val mainLand = GlobalManager.isMainLand()
        val serverRegion = UnityConfigManager.getServerRegion()
        val envCode = GlobalManager.getEnvCode()
        val packageName = gameActivity.packageName
        Logger.logDebug("${TAG} LoadNativeInfo packageName: $packageName")
        Logger.logDebug("${TAG} LoadNativeInfo appId: $appId, mainLand: $mainLand, serverRegion: $serverRegion, envCode: $envCode, packageName:$packageName")
        // Five values go into the config: app id, environment code, mainland flag, server region
        // and package name, in the order the constructor expects.
        val nativeConfig = NativeConfig(appId, envCode, mainLand, serverRegion, packageName)
        Logger.logDebug("${TAG} GetNativeConfig nativeConfig: ${JSONTool.toJson(nativeConfig)}")
        // The returned JSON comes from a second toJson call, separate from the one that was
        // logged.
        return JSONTool.toJson(nativeConfig)
    }

    fun RegenerateGuestId() {
        Logger.logInfo("$TAG RegenerateGuestId")
        // This passes true, unlike the guest-login path in Authorize, which passes false.
        GlobalManager.regenerateGuestId(true)
    }

    fun ShowToast(msg: String) {
        Logger.logInfo("$TAG ShowToast")
        GlobalScope.launch(Dispatchers.Main) {
            // The toast is posted to the main thread because Toast needs a Looper thread. The call
            // returns before the toast shows.
            Toast.makeText(UnityPlayer.currentActivity, msg, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 打开微信的小游戏页面
     *
     * @param config 微信小游戏模型对象的json字符串
     *
     * @return true，打开微信小游戏页面，false，未打开微信小游戏页面
     */
    fun OpenWeChatMiniGame(config: String): Boolean {
        Logger.logInfo("$TAG OpenWeChatMiniGame=>config: $config")
        // fromJson can return null, and this method then returns false. The same happens when
        // miniGameUserName is null or empty. Only a model that passes both checks reaches
        // GlobalManager, whose result is returned as is.
        val miniGameModel = JSONTool.fromJson(config, MiniGameModel::class.java)
        Logger.logWarn("$TAG OpenWeChatMiniGame - miniGameModel: $miniGameModel")
        if (miniGameModel == null) {
            Logger.logWarn("$TAG OpenWeChatMiniGame - config is null or empty")
            return false
        }
        if (miniGameModel.miniGameUserName.isNullOrEmpty()) {
            Logger.logWarn("$TAG OpenWeChatMiniGame - MiniGameOriginID is null or empty")
            return false
        }
        val isOpen = GlobalManager.openWeChatMiniGame(UnityPlayer.currentActivity, miniGameModel)
        Logger.logInfo("$TAG OpenWeChatMiniGame - isOpen: $isOpen")
        return isOpen
    }

    companion object {
        /**
         * This prefix marks every log line from this class. Some calls pass it as the tag
         * argument, and others put it into the message text.
         */
        private const val TAG = "FunnySdkWrapper4Unity=>"
    }
}
