/*
 * Listener contract that posts an identifier to Unity, optionally with a JSON value.
 */
package com.belletec.sdk.base.unity.listener

/**
 * Desc: Unity 显示交互消息
 */
interface FunnySdkUnityListener {
    fun Post(identifier: String)

    fun Post(identifier: String, jsonValue: String)
}
