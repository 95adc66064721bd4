/*
 * Module init step that logs the config, then hands one FunnyUserCenterImpl, created with the
 * task, to UserCenterCoreManager.register.
 */
package com.belletec.sdk.usercenter

import android.app.Activity
import com.belletec.sdk.core.base.BaseFunnyModule
import com.belletec.sdk.core.usercenter.UserCenterCoreManager
import com.belletec.sdk.core.utils.Logger

/**
 * Register user center implementation.
 */
class UserCenterInitModuleTask : BaseFunnyModule() {
    private val userCenterImpl = FunnyUserCenterImpl()

    override fun init(activity: Activity, configJson: HashMap<String, Any>) {
        Logger.logDebug("UserCenterInitModuleTask=>init - configJson:$configJson")
        // The config map is only logged, never passed to the implementation.
        UserCenterCoreManager.register(userCenterImpl)
    }
}
