/*
 * Opens the native user center from a host activity and reports whether it started. It first
 * builds a flow tied to the launch lifecycle, then shows that flow as an activity or as a dialog,
 * depending on the open mode. Failures are logged and returned as false rather than thrown.
 */
package com.belletec.sdk.usercenter.nativeui

import android.app.Activity
import com.belletec.sdk.core.usercenter.UserCenterLaunchLifecycle
import com.belletec.sdk.core.usercenter.UserCenterOpenMode
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.usercenter.nativeui.ui.NativeUserCenterActivity
import com.belletec.sdk.usercenter.nativeui.ui.NativeUserCenterDialogRecoveryManager
import com.belletec.sdk.usercenter.nativeui.ui.NativeUserCenterFlowRegistry

internal object MainlandNativeUserCenterLauncher {
    private const val TAG = "MainlandNativeUserCenterLauncher"

    fun open(
        activity: Activity,
        openMode: UserCenterOpenMode,
        lifecycle: UserCenterLaunchLifecycle,
    ): Boolean {
        // If creating the flow fails, there is no flow session yet, so the failure goes to the
        // lifecycle directly.
        val flow = try {
            NativeUserCenterFlowRegistry.create(activity, lifecycle)
        } catch (error: Exception) {
            Logger.logError("$TAG=>open - flow create failed:${error.javaClass.simpleName}")
            lifecycle.onOpenFailed("native user center flow create failed")
            return false
        }
        return try {
            // Open modes other than ACTIVITY and DIALOG launch nothing, but the method still
            // returns true.
            when (openMode) {
                UserCenterOpenMode.ACTIVITY -> {
                    // The intent carries only the flow id, while the dialog path receives the flow
                    // object itself.
                    activity.startActivity(NativeUserCenterActivity.createIntent(activity, flow.id))
                }
                UserCenterOpenMode.DIALOG -> {
                    NativeUserCenterDialogRecoveryManager.show(activity, flow)
                }
                else -> Unit
            }
            true
        } catch (error: Exception) {
            Logger.logError("$TAG=>open - host launch failed:${error.javaClass.simpleName}")
            // Once the flow exists, a launch failure is reported through its session rather than
            // through the lifecycle.
            flow.session.failOpen("native user center host launch failed")
            false
        }
    }
}
