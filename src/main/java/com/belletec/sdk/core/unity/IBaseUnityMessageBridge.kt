/*
 * Interface that FunnyUnityMessageManager calls on the Unity thread to deliver messages and call
 * results.
 */
package com.belletec.sdk.core.unity

interface  IBaseUnityMessageBridge {
    /**
     * 发送消息通知 Unity 侧
     * @param message 消息
     * @param rawValue 原始数据(Json)
     */
    fun  PostUnityMessage(message: String?, rawValue: String?)

    fun SendCallable(isSuccess: Boolean, identifier: String?, json: String?)
}
