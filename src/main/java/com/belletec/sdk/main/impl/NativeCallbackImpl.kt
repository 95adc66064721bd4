/*
 * Implements the native callback interface by forwarding each engine-facing call to an SDK manager
 * or utility: login, user center, billboard, feedback, local key-value storage, date picker, event
 * tracking, language and device ids. initSDK passes the activity to GlobalManager and stores the
 * app id, mainland flag and Unity base config there. The default user center URL later reads the
 * mainland flag and the current language. The class holds no state of its own. It is open so
 * engine-specific singletons can extend it and override single calls.
 */
package com.belletec.sdk.main.impl

import android.app.Activity
import android.content.pm.PackageManager
import com.belletec.sdk.base.config.EnvConfig
import com.belletec.sdk.base.manager.UnityConfigManager
import com.belletec.sdk.base.model.UnityBaseConfig
import com.belletec.sdk.base.utils.JSONTool
import com.belletec.sdk.base.utils.LangUtil
import com.belletec.sdk.base.utils.Logger
import com.belletec.sdk.base.utils.SharePreferenceUtil
import com.belletec.sdk.base.utils.StringUtil
import com.belletec.sdk.core.event.TrackDataManager
import com.belletec.sdk.core.interfaces.IFeedBack
import com.belletec.sdk.core.interfaces.INativeCallback
import com.belletec.sdk.core.interfaces.IUnityUserCenter
import com.belletec.sdk.core.listener.IAuthLoginListener
import com.belletec.sdk.core.manager.BillBoardDelegateManager
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.manager.login.LoginManager
import com.belletec.sdk.core.manager.TapTapDelegateManager
import com.belletec.sdk.core.platform.AuthPlatform
import com.belletec.sdk.core.utils.DeviceUtil
import com.belletec.sdk.core.utils.PickViewUtil
import com.belletec.sdk.core.view.pickview.listener.OnTimeSelectListener
import com.belletec.sdk.main.manager.UserCenterManager
import com.belletec.sdk.network.HttpCallback
import org.json.JSONException

/**
 * 第一层 native 层引用SDK层对象实例
 */
open class NativeCallbackImpl : INativeCallback {

    companion object {
        private const val TAG = "NativeCallbackImpl=>"
    }

    @Throws(PackageManager.NameNotFoundException::class)
    override fun initSDK(activity: Activity, appId: String, config: String) {
        Logger.logDebug("$TAG initSDK appId: $appId, config: $config")
        // 初始化 GlobalManager Context
        GlobalManager.init(activity)
        // 获取初始化的 appId
        if (appId.isNotEmpty()) {
            GlobalManager.setAppId(appId)
        }
        if (config.isNotEmpty()) {
            // A null parse result skips all config handling, leaving only the appId argument
            // applied.
            val unityBaseConfig = JSONTool.fromJson(config, UnityBaseConfig::class.java)
            if (unityBaseConfig != null) {
                UnityConfigManager.setUnityBaseConfig(unityBaseConfig)
                // The mainland flag is set only when the config carries it; otherwise
                // GlobalManager keeps whatever value it already had.
                unityBaseConfig.isMainLand?.let {
                    GlobalManager.setMainLand(it)
                }
                // This runs after the appId argument is applied, so a non-empty config appId wins:
                // appId "A" with config appId "B" leaves GlobalManager holding "B".
                if (!unityBaseConfig.appId.isNullOrEmpty()) {
                    GlobalManager.setAppId(unityBaseConfig.appId!!)
                }
            }
        }
    }

    override fun authLogin(
        activity: Activity,
        authPlatform: AuthPlatform,
        listener: IAuthLoginListener,
    ) {
        // Passes a fixed false and two empty strings for LoginManager's extra parameters, so only
        // the activity, platform and listener vary per call.
        LoginManager.authLogin(
            activity,
            authPlatform,
            false,
            "",
            "",
            listener
        )
    }

    override fun openUserCenter(activity: Activity, url: String) {
        Logger.logInfo("$TAG openUserCenter url=$url")
        // An empty url builds the default address from the environment base URL plus
        // "?language=<current language>&isMainland=<mainland flag>". A non-empty url is used
        // exactly as given.
        val userCenterUrl = if (url.isEmpty()) {
            EnvConfig.userCenterUrl +
                    "?language=" + LangUtil.getCurLang(activity) +
                    "&isMainland=" + GlobalManager.getMainLandFlag()
        } else {
            url
        }
        Logger.logInfo("$TAG openUserCenter userCenterUrl=$userCenterUrl")
        if (userCenterUrl.isEmpty()) return
        UserCenterManager.openUserCenter(activity, userCenterUrl)
    }

    override fun openUserCenter(activity: Activity, iUnityUserCenter: IUnityUserCenter) {
        val url = iUnityUserCenter.GetUrl()
        val lang = LangUtil.getCurLang(activity)
        // Unlike the string overload, the URL comes from the Unity object and always gets its
        // language parameter added or overwritten with the current language.
        val userCenterUrl = StringUtil.addOrReplaceParamValue(url, "language", lang)
        Logger.logInfo("$TAG openUserCenter userCenterUrl=$userCenterUrl")
        // The Unity object is passed along so UserCenterManager can report back through it.
        UserCenterManager.openUserCenter(activity, userCenterUrl, iUnityUserCenter)
    }

    override fun openBillBoard(activity: Activity, data: String) {
        Logger.logInfo("$TAG openBillBoard data=$data")
        BillBoardDelegateManager.openBillBoard(activity, data)
    }

    override fun billboardIsRead(id: String): Boolean {
        return BillBoardDelegateManager.isRead(id)
    }

    override fun billboardMarkReadStatus(id: String, isRead: Boolean) {
        BillBoardDelegateManager.markIsRead(id, isRead)
    }

    override fun fetchBillBoardData(httpCallback: HttpCallback) {
        BillBoardDelegateManager.getBillBoardData(httpCallback)
    }

    override fun openFeedback(activity: Activity, playlerID: String) {
        // Both overloads forward to UserCenterManager; the second also hands over the feedback
        // callback.
        return UserCenterManager.openFeedback(activity, playlerID)
    }

    override fun openFeedback(activity: Activity, playlerID: String, iFeedBack: IFeedBack) {
        return UserCenterManager.openFeedback(activity, playlerID, iFeedBack)
    }

    override fun saveData(activity: Activity, key: String, data: String) {
        // These three storage calls all go through SharePreferenceUtil; a subclass that changes
        // the store must override save, read and delete together so keys stay readable.
        SharePreferenceUtil.saveData(activity, key, data)
    }

    override fun getLocalData(activity: Activity, key: String): String? {
        return SharePreferenceUtil.getStrData(activity, key)
    }

    override fun deleteLocalData(activity: Activity, key: String) {
        SharePreferenceUtil.removeKey(activity, key)
    }

    override fun showDatePicker(
        activity: Activity,
        date: String,
        listener: OnTimeSelectListener
    ) {
        PickViewUtil.showPickViewDialog(activity, date, listener)
    }

    @Throws(JSONException::class)
    override fun trackData(data: String, eventName: String) {
        // Always passes true as the third argument; a JSONException declared here is not caught
        // and reaches the caller.
        TrackDataManager.trackData(data, eventName, true)
    }

    override fun setLanguage(activity: Activity, language: String) {
        LangUtil.updateLang(language, activity)
    }

    override fun getGustId(
        activity: Activity,
        callBack: (gaid: String, googlePlayerId: String) -> Unit,
    ) {
        // Results arrive only through the callback, with the gaid and the Google Play player id;
        // DeviceUtil decides when it fires.
        DeviceUtil.getDeviceIdWithGPSPlayerId(activity, callBack)
    }

    /**
     * Only the TapTap logout is invoked; no other platform's session is touched by this call.
     */
    override fun logout() {
        // 直接执行 登出逻辑
        // TapTap 单独处理
        TapTapDelegateManager.logout()
    }
}
