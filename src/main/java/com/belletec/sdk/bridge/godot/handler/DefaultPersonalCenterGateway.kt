/*
 * Opens the user center as a dialog and routes its lifecycle: open and close events go to every
 * observer registered on the shared UserCenterObservable, while open failures go straight back to
 * the caller's lifecycle. The observer is registered before the launch and stays registered until
 * unregister is called, even if the launch fails.
 */
package com.belletec.sdk.bridge.godot.handler

import android.app.Activity
import com.belletec.sdk.core.usercenter.UserCenterCoreManager
import com.belletec.sdk.core.usercenter.UserCenterLaunchLifecycle
import com.belletec.sdk.core.usercenter.UserCenterOpenMode
import com.belletec.sdk.core.usercenter.observer.IUserCenterObserver
import com.belletec.sdk.core.usercenter.observer.UserCenterObservable

internal object DefaultPersonalCenterGateway : PersonalCenterGateway {
    override fun open(
        activity: Activity?,
        observer: IUserCenterObserver,
        lifecycle: UserCenterLaunchLifecycle
    ): Boolean {
        // Returns false without registering the observer when there is no activity or the user
        // center core is not registered.
        if (activity == null || !UserCenterCoreManager.isRegistered()) return false
        UserCenterObservable.registerObserver(observer)
        // The caller's onOpened and onClosed are never called, so those events reach the caller
        // only through its registered observer.
        val launchLifecycle = object : UserCenterLaunchLifecycle {
            override fun onOpened() {
                UserCenterObservable.notifyOpen()
            }

            override fun onClosed() {
                UserCenterObservable.notifyClose()
            }

            override fun onOpenFailed(reason: String) {
                lifecycle.onOpenFailed(reason)
            }
        }
        return UserCenterCoreManager.openUserCenter(
            activity,
            UserCenterOpenMode.DIALOG,
            true,
            launchLifecycle
        )
    }

    override fun unregister(observer: IUserCenterObserver) {
        UserCenterObservable.unregisterObserver(observer)
    }
}
