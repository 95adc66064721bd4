package com.belletec.sdk.core.interfaces

import android.app.Activity

interface IFunnyModule {
    /**
     * The no-argument constructor is used to create instances, and configJson is passed as "" at
     * startup.
     */
    fun init(activity: Activity, configJson: String?)
}
