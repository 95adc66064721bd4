package com.belletec.sdk.wechat

import android.app.Activity
import android.widget.Toast
import com.belletec.sdk.base.utils.LangUtil
import com.belletec.sdk.base.utils.Logger
import com.belletec.sdk.base.utils.ParcelManifestUtil
import com.belletec.sdk.core.interfaces.IWeChatDelegate
import com.belletec.sdk.core.manager.WeChatDelegateManager
import com.belletec.sdk.core.manager.login.WeChatAuthDelegateManager
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object WeChatManager : IWeChatDelegate {
    private const val META_DATA_WX_APP_ID = "com.belletec.funnysdk.WeChatAppId"

    /**
     * Runs on first access of the object, which is what makes it the registered WeChat delegate,
     * and WeChatAuthManager the WeChat auth delegate.
     */
    init {
        WeChatDelegateManager.register(this)
        WeChatAuthDelegateManager.register(WeChatAuthManager)
    }

    fun initModule() {
    }

  override fun openMiniProgram(
    activity: Activity,
    miniProgramOriginId: String,
    path: String,
    miniProgramType: Int,
  ): Boolean {
    // Reads the appId and builds a registered API on every call; WeChatAuthManager keeps it, so
    // that WXEntryActivity hands WeChat's answer to it.
    val wxAppId =
      ParcelManifestUtil.getApplicationMetaData(activity, META_DATA_WX_APP_ID)
    if (wxAppId.isNullOrEmpty()) {
      Logger.logInfo("WeChatManager=>appId is null or empty, 请在 AndroidManifest.xml 配置 微信 appId")
      return false
    }

    val api: IWXAPI = WXAPIFactory.createWXAPI(activity, wxAppId, true)
    api.registerApp(wxAppId)
    WeChatAuthManager.api = api
    // Missing WeChat is shown to the user and returns false without sending.
    if (!api.isWXAppInstalled) {
      Toast.makeText(
        activity,
        LangUtil.getFunnyString(activity, R.string.funny_sdk_auth_not_installed_we_chat),
        Toast.LENGTH_SHORT).show()
      Logger.logWarn("WeChatManager=>openMiniProgram fail， wechat is not install")
      return false
    }

    val req = WXLaunchMiniProgram.Req()
    req.userName = miniProgramOriginId
    req.path = path
    // Only 1 and 2 pass through; any other value, e.g. 5 or -1, becomes 0.
    when (miniProgramType) {
      1 -> req.miniprogramType = 1

      2 -> req.miniprogramType = 2

      else -> req.miniprogramType = 0
    }

    return api.sendReq(req)
  }
}
