/*
 * Bridges TapTap anti-addiction calls from Unity to TapTapDelegateManager. StartupAntiAddiction
 * registers a compliance listener once per instance, then starts the check on Unity's current
 * activity. Each result is sent to Unity as JSON holding the code and extra. The other methods
 * return the delegate manager's values unchanged.
 */
package com.belletec.sdk.unitywrapper

import com.belletec.sdk.base.unity.FunnyUnityListenerManager
import com.belletec.sdk.core.listener.TapTapComplianceListener
import com.belletec.sdk.core.manager.TapTapDelegateManager
import com.belletec.sdk.core.model.AuthLoginResult
import com.unity3d.player.UnityPlayer
import org.json.JSONObject

/**
 * TapTap 防沉迷 Unity 导出类
 *
 * 用于从 Unity 调用 TapTap 防沉迷相关的 API
 */
class TapTapAddiction4Unity {

  /**
   * The guard lives on the instance, so each new TapTapAddiction4Unity registers a listener of its
   * own.
   */
  private var isRegister = false

  /**
   * 启动防沉迷查询
   *
   * 查询结果会通过回调返回给 Unity
   */
  fun StartupAntiAddiction() {
    if (!isRegister) {
      TapTapDelegateManager.registerComplianceListener(object : TapTapComplianceListener {
        override fun onComplianceResult(
          code: Int,
          authUserInfo: AuthLoginResult?,
          extra: Map<String, Any>?
        ) {

          val jsonObject = JSONObject()
          jsonObject.put("code", code)
          // When extra is null, org.json's put removes the key, so the posted JSON then holds only
          // "code".
          jsonObject.put("extra", extra?.let { JSONObject(it) })

          FunnyUnityListenerManager.postTapTapAntiCallback(jsonObject.toString())
        }
      })
      isRegister = true
    }

    // This runs on every call, including repeat calls, and only the listener registration is
    // skipped.
    TapTapDelegateManager.complianceStartup(UnityPlayer.currentActivity, "", null)
  }

  /**
   * 登出
   *
   * 注销当前 TapTap 账户
   */
  fun Logout() {
    TapTapDelegateManager.logout()
  }

  /**
   * 获取剩余游戏时间
   *
   * @return 剩余游戏时间
   */
  fun GetRemainingTime(): Int {
    return TapTapDelegateManager.getRemainingTime()
  }

  /**
   * 获取年龄范围
   *
   * @return 年龄范围代码
   */
  fun GetAgeRange(): Int {
    return TapTapDelegateManager.getAgeRange()
  }
}
