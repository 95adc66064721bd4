/*
 * On init, this module task logs the config map and registers the PhoneAuthManager object with
 * PhoneAuthDelegateManager. The map itself is only logged.
 */
package com.belletec.sdk.phone

import android.app.Activity
import com.belletec.sdk.core.base.BaseFunnyModule
import com.belletec.sdk.core.manager.login.PhoneAuthDelegateManager
import com.belletec.sdk.core.utils.Logger

/**
 * 手机号登录初始化Task
 */
class InitModuleTask : BaseFunnyModule() {

    companion object {
        private const val TAG = "PhoneInitModuleTask"
    }

    override fun init(activity: Activity, configMap: HashMap<String, Any>) {
        Logger.logInfo("$TAG=>Phone Module init configMap:$configMap")
        PhoneAuthDelegateManager.register(PhoneAuthManager)
    }
}
