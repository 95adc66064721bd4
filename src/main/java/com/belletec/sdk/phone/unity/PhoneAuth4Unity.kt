/*
 * Unity entry points for phone login. They pass Unity's current activity, the JSON and the
 * callback to PhoneAuthManager, or ask it to quit the login page.
 */
package com.belletec.sdk.phone.unity

import com.belletec.sdk.base.unity.callback.FunnySdkUnityCallBack
import com.belletec.sdk.base.utils.Logger
import com.belletec.sdk.phone.PhoneAuthManager
import com.unity3d.player.UnityPlayer

/**
 * Unity 调用封装
 */
object PhoneAuth4Unity {

  fun AccelerateLoginPage(urlJson: String, callback: FunnySdkUnityCallBack) {
    Logger.logDebug("AccelerateLoginPage: $urlJson", TAG)
    PhoneAuthManager.accelerateLogin(UnityPlayer.currentActivity, urlJson, callback)
  }

  fun QuitLoginPage() {
    PhoneAuthManager.quitLogin()
  }

  private const val TAG = "PhoneAuth4Unity"
}
