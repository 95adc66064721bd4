/*
 * Gives two entry points for starting the pay module: initModule goes through PayGlobalManager,
 * which runs the pay setup only once, and init passes a config string straight to PayManager.
 */
package com.belletec.sdk.pay.core

import android.app.Activity
import com.belletec.sdk.pay.core.utils.Logger

class InitModuleTask {

    companion object {
        private const val TAG = "InitModuleTask=>"
    }

    fun initModule(activity: Activity, enableDebug: Boolean) {
        Logger.logDebug("$TAG initModule")
        PayGlobalManager.init(activity)
    }

    fun init(activity: Activity, config: String) {
        Logger.logDebug("$TAG init config: $config")
        PayManager.initPayModule(activity, config)
    }
}
