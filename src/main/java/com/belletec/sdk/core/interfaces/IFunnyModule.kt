package com.belletec.sdk.core.interfaces

import android.app.Activity
import com.belletec.sdk.core.enums.ModuleCategory

interface IFunnyModule {
    /**
     * The no-argument constructor is used to create instances; configJson is the module's part of
     * the server config (empty at startup).
     */
    fun init(activity: Activity, configJson: HashMap<String, Any>)

    fun moduleKey(): ModuleCategory
}
