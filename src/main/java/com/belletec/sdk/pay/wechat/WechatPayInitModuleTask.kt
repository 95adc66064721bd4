/*
 * On init, this module task logs the config map and registers its one WeChatPayService instance
 * with PayCoreManager under PaymentType.wechatPay. The config is only logged and not used
 * otherwise.
 */
package com.belletec.sdk.pay.wechat

import android.app.Activity
import com.belletec.sdk.core.base.BaseFunnyModule
import com.belletec.sdk.core.pay.PayCoreManager
import com.belletec.sdk.core.pay.model.PaymentType
import com.belletec.sdk.core.utils.Logger

class WechatPayInitModuleTask : BaseFunnyModule() {

    private val weChatPayService: WeChatPayService = WeChatPayService()

    override fun init(activity: Activity, configJson: HashMap<String, Any>) {
        Logger.logInfo("WechatPayInitModuleTask=>init - configJson:$configJson")
        PayCoreManager.register(PaymentType.wechatPay, weChatPayService)
    }

}
