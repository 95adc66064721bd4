package com.belletec.sdk.wechat

import android.os.Bundle

import com.belletec.sdk.base.utils.Logger
import com.belletec.sdk.core.base.BaseOAuthActivity
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory

/**
 * @Description: 微信授权回调Activity
 */
internal class WxCallbackActivity : BaseOAuthActivity() {

    /**
     * Launch extras are passed to init before startAuth. Missing string extras arrive as null, and
     * isBindAccount defaults to false. A re-created instance starts the flow again, so no saved
     * state is handed on: the QR dialog it held cannot be restored without its flow.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)
        val webJsName = intent.getStringExtra("webJsName")
        val webJsMethodName = intent.getStringExtra("webJsMethodName")
        val isBindAccount = intent.getBooleanExtra("isBindAccount", false)
        val callbackFlag = intent.getStringExtra("callbackFlag")
        WeChatAuthManager.init(this, webJsName, webJsMethodName, isBindAccount, callbackFlag)
        WeChatAuthManager.startAuth(this)
    }

    /**
     *
     * @Description 每次回到前台之前都是android全屏生命周期的resume调用，因此只需要
     * 在resume的时候判断是否是选择二维码确认完成（二维码和手机扫码都同样走这里回调）
     * 获取不到微信扫码登录code的情况下，认为是取消了登录返回
     */
    override fun onResume() {
        super.onResume()
        // The first resume after create finds the flag false and only sets it. A later resume with
        // the flag still set is taken as a cancelled login.
        if (WeChatAuthManager.resumeFlag) {
            Logger.logError("Time to exit.")
            WeChatAuthManager.handlerAuthCancel()
        }
        WeChatAuthManager.resumeFlag = true
    }

    override fun onDestroy() {
        // Cleared before destroy so that the next instance's first onResume is not mistaken for a
        // cancel. A QR code still pending is stopped with the screen that showed it.
        WeChatAuthManager.resumeFlag = false
        DiffDevOAuthFactory.getDiffDevOAuth().detach()
        super.onDestroy()
    }
}
