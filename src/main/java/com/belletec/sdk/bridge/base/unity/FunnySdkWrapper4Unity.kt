/*
 * Entry points that Unity calls to run Android-side SDK work against UnityPlayer.currentActivity.
 * SetupNotification pre-initializes the modules, then initializes the Unity thread handler, then
 * registers the listener. The storage methods build a new SharePreference on the current activity
 * for every call. DeviceInfos serializes device and app fields to JSON. The remaining methods read
 * the language or device id, or show a toast.
 */
package com.belletec.sdk.bridge.base.unity

import android.content.pm.PackageManager
import android.widget.Toast
import com.google.gson.Gson
import com.belletec.sdk.base.manager.BaseGlobalManager
import com.belletec.sdk.base.unity.FunnyUnityListenerManager
import com.belletec.sdk.base.unity.UnityThreadHandler
import com.belletec.sdk.base.unity.listener.FunnySdkUnityListener
import com.belletec.sdk.base.utils.DeviceTool
import com.belletec.sdk.base.utils.LangUtil
import com.belletec.sdk.base.utils.Logger
import com.belletec.sdk.base.utils.SharePreference
import com.unity3d.player.UnityPlayer

class FunnySdkWrapper4Unity {

    companion object {
        private const val TAG = "FunnySdkWrapper4Unity=>"
    }

    /**
     * 集成能力。
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun SetupNotification(funnySdkUnityListener: FunnySdkUnityListener) {
        Logger.logInfo("FunnySdkWrapper4Unity=>SetupNotification")
        // If preInit throws NameNotFoundException, the exception propagates and neither
        // UnityThreadHandler.init nor listener registration runs.
        ModuleInitManager.preInit(UnityPlayer.currentActivity)

        // 初始化主線程Handler
        UnityThreadHandler.init()

        // 注册Unity监听器
        FunnyUnityListenerManager.register(funnySdkUnityListener)
    }

    /**
     * 本地存儲設置
     * @param key 鍵
     * @param data 數據
     */
    fun StorageSet(key: String, data: String) {
        Logger.logDebug("StorageSet key: $key, data: $data", TAG)
        SharePreference(UnityPlayer.currentActivity).saveData(key, data)
    }

    /**
     * 本地存儲讀取
     * @param key 鍵
     * @return 鍵對應的值
     */
    fun StorageGet(key: String): String? {
        // The default passed is null, which is why this method returns String? rather than String.
        val localData = SharePreference(UnityPlayer.currentActivity).getStrData(key, null)
        Logger.logDebug("StorageGet key: $key, localData: $localData", TAG)
        return localData
    }

    /**
     * 本地存儲刪除指定key的數據
     * @param key 鍵
     */
    fun StorageDeleteKey(key: String) {
        Logger.logDebug("StorageDeleteKey key: $key", TAG)
        SharePreference(UnityPlayer.currentActivity).removeKey(key)
    }

    /**
     * 本地存儲查找指定key是否存在
     * @param key 鍵
     * @return true:存在，false:不存在
     */
    fun StorageHasKey(key: String): Boolean {
        Logger.logDebug("StorageHasKey key: $key", TAG)
        return SharePreference(UnityPlayer.currentActivity).hasKey(key)
    }

    /**
     * 獲取當前語言
     */
    fun CurrentLanguage(): String {
        return LangUtil.getCurLang(UnityPlayer.currentActivity, true)
    }

    /**
     * 獲取設備uid
     */
    fun DeivceUniqueIdentifier(): String? {
        return DeviceTool.getDeviceId(UnityPlayer.currentActivity)
    }

    /**
     * 獲取設備信息
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun DeviceInfos(): String {
        // preInit runs again here before the BaseGlobalManager getters are read, so DeviceInfos
        // also runs it when called on its own. It can throw NameNotFoundException.
        ModuleInitManager.preInit(UnityPlayer.currentActivity)
        val deviceInfo = hashMapOf(
            "deviceModel" to DeviceTool.getDeviceModel(),
            "packageName" to BaseGlobalManager.getPackageName(),
            "appVersion" to BaseGlobalManager.getAppVersionName(),
            "appName" to BaseGlobalManager.getAppName(),
        )
        // Produces a JSON object with the keys deviceModel, packageName, appVersion and appName.
        // Key order is not fixed, because the values come from a hashMapOf.
        return Gson().toJson(deviceInfo)
    }

    /**
     * 提示
     */
    fun ShowToast(msg: String) {
        Logger.logInfo("FunnySdkWrapper4Unity=> ShowToast")
        Toast.makeText(UnityPlayer.currentActivity, msg,
            Toast.LENGTH_SHORT
        ).show()
    }

}
