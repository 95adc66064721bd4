package com.belletec.sdk.core.unity.callback

/**
 * unity切慢返回的回调
 */
interface FunnySdkUnityCallBack {
    /**
     * 成功后执行
     */
    fun InvokeSuccessHandler(jsonModel:String)

    /**
     * 失败后执行
     */
    fun InvokeFailureHandler(code:Int, message:String)
}
