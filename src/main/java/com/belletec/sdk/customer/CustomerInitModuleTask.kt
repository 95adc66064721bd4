/*
 * Registers a single CustomerImpl instance with CustomerCoreManager when the module initialises,
 * so core code reaches customer service through it. The config map is only logged.
 */
package com.belletec.sdk.customer

import android.app.Activity
import com.belletec.sdk.core.base.BaseFunnyModule
import com.belletec.sdk.core.customer.CustomerCoreManager
import com.belletec.sdk.core.utils.Logger

class CustomerInitModuleTask : BaseFunnyModule() {
    private val customerImpl = CustomerImpl()
    override fun init(activity: Activity, configJson: HashMap<String, Any>) {
        Logger.logInfo("CustomerInitModuleTask=>init - configJson:$configJson")
        CustomerCoreManager.register(customerImpl)
    }
}
