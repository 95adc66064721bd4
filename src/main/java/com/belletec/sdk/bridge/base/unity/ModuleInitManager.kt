/*
 * Pre-initialises the base module with the activity, unless BaseGlobalManager reports this already
 * done.
 */
package com.belletec.sdk.bridge.base.unity

import android.app.Activity
import com.belletec.sdk.base.manager.BaseGlobalManager

object ModuleInitManager {

    fun preInit(activity: Activity) {
        if (!BaseGlobalManager.isPreInit()) {
            BaseGlobalManager.preInit(activity)
        }
    }
}
