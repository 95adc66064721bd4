/*
 * Keeps one Unity listener and forwards missed-purchase JSON to it under a fixed notification
 * identifier.
 */
package com.belletec.sdk.pay.core.unity

import com.belletec.sdk.pay.core.unity.listener.FunnySdkUnityListener

object FunnyPayUnityListenerManager {
    private var mListener : FunnySdkUnityListener? = null
    private const val NOTIFICATION_MISS_RECEIPT = "com.funny.iap.miss.receipt"
    fun register(listener: FunnySdkUnityListener){
        mListener  = listener
    }
    fun postMissPurchaseList(json:String){
        // Dropped silently when no listener has been registered.
        mListener?.Post(NOTIFICATION_MISS_RECEIPT,json)
    }
}
