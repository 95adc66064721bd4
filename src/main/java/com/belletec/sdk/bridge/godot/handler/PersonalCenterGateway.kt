/*
 * Declares an interface whose open takes an Activity, observer and lifecycle and returns a
 * Boolean, with unregister for that observer.
 */
package com.belletec.sdk.bridge.godot.handler

import android.app.Activity
import com.belletec.sdk.core.usercenter.UserCenterLaunchLifecycle
import com.belletec.sdk.core.usercenter.observer.IUserCenterObserver

internal interface PersonalCenterGateway {
    fun open(
        activity: Activity?,
        observer: IUserCenterObserver,
        lifecycle: UserCenterLaunchLifecycle
    ): Boolean

    fun unregister(observer: IUserCenterObserver)
}
