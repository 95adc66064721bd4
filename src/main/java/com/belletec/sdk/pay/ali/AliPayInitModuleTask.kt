/*
 * On init, this module task logs the config map and registers its one AliPayService instance with
 * PayCoreManager under PaymentType.aliPay. Beyond that log line, the config is not read.
 */
package com.belletec.sdk.pay.ali

import android.app.Activity
import com.belletec.sdk.core.base.BaseFunnyModule
import com.belletec.sdk.core.pay.PayCoreManager
import com.belletec.sdk.core.pay.model.PaymentType
import com.belletec.sdk.core.utils.Logger

class AliPayInitModuleTask : BaseFunnyModule() {

    private val aliPayService: AliPayService = AliPayService()

    override fun init(activity: Activity, configJson: HashMap<String, Any>) {
        Logger.logInfo("AliPayInitModuleTask=>init - configJson:$configJson")
        PayCoreManager.register(PaymentType.aliPay, aliPayService)
    }

}
