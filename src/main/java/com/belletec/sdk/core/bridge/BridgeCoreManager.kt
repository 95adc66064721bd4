/*
 * Entry point for the Unity bridge: it starts the Unity thread handler, registers the message
 * bridge and pre-initialises the global manager with the host activity.
 */
package com.belletec.sdk.core.bridge

import android.app.Activity
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.unity.FunnyUnityMessageManager
import com.belletec.sdk.core.unity.IBaseUnityMessageBridge
import com.belletec.sdk.core.unity.UnityThreadHandler
import com.belletec.sdk.core.utils.Logger

object BridgeCoreManager {

    fun setupMessageBridge(activity: Activity?, unityMessageBridge: IBaseUnityMessageBridge?) {
        // The thread handler is set up before either check, so it is initialised even when setup
        // stops early.
        UnityThreadHandler.init()

        // A null bridge skips both registration and preInit; a null activity leaves the bridge
        // registered but skips preInit.
        if (unityMessageBridge == null) {
            Logger.logError("BridgeCoreManager=>setupMessageBridge - Unity MessageBridge 为空")
            return
        }
        // 注册自定义的 MessageManager
        FunnyUnityMessageManager.register(unityMessageBridge)
        // 校验当前Activity
        if (activity == null) {
            Logger.logError("BridgeCoreManager=>setupMessageBridge - UnityPlayer.currentActivity 为空")
            return
        }
        GlobalManager.preInit(activity)
    }

    fun enableLog(enable: Boolean) {
        GlobalManager.updateEnableLog(enable)
    }
}
