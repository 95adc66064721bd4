package com.belletec.sdk.base.share.interfaces

import android.app.Activity

/**
 * Contract for classes that ShareConfigManager.init creates by reflection and hands the activity.
 */
interface IShareRegister {
    fun init(activity: Activity)
}
