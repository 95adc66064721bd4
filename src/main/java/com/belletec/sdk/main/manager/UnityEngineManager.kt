/*
 * Unity-facing singleton that reuses the shared native callback behaviour. After init it notifies
 * Unity listeners, and it routes local storage through a SharePreference wrapper built from the
 * activity on each call.
 */
package com.belletec.sdk.main.manager

import android.app.Activity
import android.content.pm.PackageManager
import com.belletec.sdk.base.unity.FunnyUnityListenerManager
import com.belletec.sdk.base.utils.Logger
import com.belletec.sdk.base.utils.SharePreference
import com.belletec.sdk.main.impl.NativeCallbackImpl

/**
 * Unity 与 Native 直接对接接口实现
 */
object UnityEngineManager : NativeCallbackImpl() {

    private const val TAG = "UnityEngineManager=>"

    /**
     * 传递初始化配置信息
     *
     * @param appId                应用id
     * @param config               SDK配置信息
     * @throws PackageManager.NameNotFoundException
     */
    @Throws(PackageManager.NameNotFoundException::class)
    override fun initSDK(activity: Activity, appId: String, config: String) {
        Logger.logDebug("$TAG initSDK appId: $appId, config: $config")
        // Base init runs first, so GlobalManager and the Unity config are filled before listeners
        // get device info and then the initialization-finished event, in that order.
        super.initSDK(activity ,appId, config)
        // 初始化回调信息
        FunnyUnityListenerManager.postDeviceInfoUpdate(activity)
        // 初始化回调信息
        FunnyUnityListenerManager.postInitializeFinish()
    }

    override fun saveData(activity: Activity, key: String, data: String) {
        Logger.logDebug("$TAG SaveLocalData - key: $key, data: $data")
        // A fresh SharePreference wrapper is built on every call; nothing is cached on this
        // object.
        SharePreference(activity).saveData(key, data)
    }

    override fun getLocalData(activity: Activity, key: String): String? {
        // Null is passed as the default, so a key that is absent comes back to the caller as null.
        val localData = SharePreference(activity).getStrData(key, null)
        Logger.logDebug("$TAG GetLocalData - key: $key, localData: $localData")
        return localData
    }

    override fun deleteLocalData(activity: Activity, key: String) {
        Logger.logDebug("$TAG DeleteLocalData - key: $key")
        SharePreference(activity).removeKey(key)
    }
}
