/*
 * Lets Unity code open the customer service web page. The call logs the URL, then starts the web
 * view activity on Unity's current activity. Any exception is logged and swallowed, not thrown
 * back to Unity.
 */
package com.belletec.sdk.customer.unity

import com.belletec.sdk.base.utils.Logger
import com.belletec.sdk.customer.CustomerWebViewActivity
import com.unity3d.player.UnityPlayer

class FunnySdkCustomerWrapper4Unity {

    companion object{
        private const val TAG = "FunnySdkWrapper4Unity=>"
    }

    /**
     * 打开客服页面
     */
    fun OpenCustomerService(url: String){
        Logger.logDebug(TAG + " OpenCustomerService=>url:" + url)
        try {
            val activity = UnityPlayer.currentActivity
            CustomerWebViewActivity.start(activity, url)
        }catch (e: Exception){
            Logger.logDebug(TAG + " OpenCustomerService=>error:" + e.message)
        }
    }
}
