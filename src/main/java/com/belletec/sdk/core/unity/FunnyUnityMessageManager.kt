/*
 * Keeps one Unity bridge and a map of call models keyed by method name, and forwards results and
 * messages to Unity. Both send methods run on the Unity thread through UnityThreadHandler, and
 * they quietly do nothing until register has set a bridge.
 */
package com.belletec.sdk.core.unity

import com.belletec.sdk.core.model.unity.UnityCallModel
import java.util.concurrent.ConcurrentHashMap

object FunnyUnityMessageManager {

    // -------- 注册桥接对象 ---------
    private var mUnityMessageBridge: IBaseUnityMessageBridge? = null
    /**
     * Adding under a method name that is already present replaces the earlier model.
     */
    private val mUnityCallMap: ConcurrentHashMap<String, UnityCallModel> = ConcurrentHashMap()

    fun register(unityMessageBridge: IBaseUnityMessageBridge) {
        // Each call replaces the previous bridge for all later sends.
        mUnityMessageBridge = unityMessageBridge
    }

    fun addUnityCallback(methodName: String, unityCallModel: UnityCallModel) {
        mUnityCallMap[methodName] = unityCallModel
    }

    fun removeUnityCallback(methodName: String) {
        if (mUnityCallMap.containsKey(methodName)) {
            mUnityCallMap.remove(methodName)
        }
    }

    fun sendCallable(isSuccess: Boolean, identifier: String, json: String) {
        UnityThreadHandler.runOnUnityThread {
            mUnityMessageBridge?.SendCallable(isSuccess, identifier, json)
        }
    }

    /**
     * 统一的 Unity 消息发送入口
     */
    fun postUnityMessage(message: String, rawValue: String) {
        UnityThreadHandler.runOnUnityThread {
            mUnityMessageBridge?.PostUnityMessage(message, rawValue)
        }
    }
}
