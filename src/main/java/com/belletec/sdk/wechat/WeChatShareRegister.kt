/*
 * Registers a WeChatShareImpl with ShareConfigManager under SharePlatform.WECHAT each time init
 * runs, logging the start first.
 */
package com.belletec.sdk.wechat

import android.app.Activity

import com.belletec.sdk.base.share.ShareConfigManager
import com.belletec.sdk.base.share.model.SharePlatform
import com.belletec.sdk.base.share.model.SharePlatformInfo
import com.belletec.sdk.base.share.interfaces.IShareRegister
import com.belletec.sdk.base.utils.Logger

internal class WeChatShareRegister : IShareRegister {

    /**
     * This is built once per register object, so repeated init calls register the same instance
     * rather than a fresh one.
     */
    private val wechatShare = WeChatShareImpl()

    override fun init(activity: Activity) {
        Logger.logInfo("WeChatShareRegister=>init - start")
        //微信
        SharePlatformInfo(SharePlatform.WECHAT)
        // add wechat platform
        ShareConfigManager.register(SharePlatform.WECHAT, wechatShare)
    }
}
