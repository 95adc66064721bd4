/*
 * Callback contract that returns either a JSON-serialized success result or a failure code with a
 * message.
 */
package com.belletec.sdk.base.unity.callback

interface FunnySdkUnityCallBack {
    /**
     * json 序列化的对象
     */
    fun InvokeSuccessHandler(jsonModel: String)

    fun InvokeFailureHandler(code: Int, message: String)
}
