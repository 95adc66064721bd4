/*
 * Module entry that, on init, registers one OperationsImpl with OperationsCoreManager. The config
 * map is only logged.
 */
package com.belletec.sdk.operations

import android.app.Activity
import com.belletec.sdk.core.base.BaseFunnyModule
import com.belletec.sdk.core.operations.OperationsCoreManager
import com.belletec.sdk.core.utils.Logger

/**
 * 原生接入运营模块
 */
class OperationInitModuleTask : BaseFunnyModule() {

    private var operationsImpl = OperationsImpl()

    override fun init(activity: Activity, configJson: HashMap<String, Any>) {
        Logger.logInfo("OperationInitModuleTask=>init - configJson:$configJson")
        // Registers the same instance held in the field each time init is called.
        OperationsCoreManager.register(operationsImpl)
    }
}
