/*
 * Contract for posting identifier-tagged notifications, optionally carrying a JSON string, to
 * Unity.
 */
package com.belletec.sdk.pay.core.unity.listener

interface FunnySdkUnityListener {
    /**
     * unity 远程调用接口
     */
    fun Post(identifier: String)

    /**
     * unity 远程调用接口
     */
    fun Post(identifier: String, jsonValue: String)
}
