/*
 * Keeps a login limit dialog alive across configuration changes of the activity that opened it.
 * show records the owner's class name, message and listener as the active flow and registers
 * lifecycle callbacks on the application. When the owner is destroyed for a configuration change,
 * the dialog is dismissed and the class name is remembered. When an activity of that class
 * resumes, the dialog is rebuilt from the flow. The flow is cleared and the callbacks are
 * unregistered when the dialog completes or the owner finishes.
 */
package com.belletec.sdk.core.ui.dialog

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.belletec.sdk.core.ui.FunnyLoginLimitDialog
import com.belletec.sdk.core.utils.Logger

internal object FunnyLoginLimitDialogRecoveryManager {
    private const val TAG = "LoginLimitDialogRecovery"

    /**
     * Matching is by class name because a recreated activity is a new instance of the same class.
     */
    private data class ActiveFlow(
        val ownerClassName: String,
        val msg: String,
        val listener: FunnyLoginLimitDialog.IOnClickListener,
    )

    private var activeFlow: ActiveFlow? = null

    private var application: Application? = null

    private var showingDialog: FunnyLoginLimitWindowDialog? = null

    /**
     * Set only when the owner is destroyed for a configuration change; a match against the resumed
     * class is what permits a restore.
     */
    private var pendingRestoreOwnerClassName: String? = null

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
        override fun onActivityStarted(activity: Activity) = Unit

        override fun onActivityResumed(activity: Activity) {
            val flow = activeFlow ?: return
            // Here isChangingConfigurations means the resumed class was marked pending. For
            // example, after a rotation the new instance resumes with pending set and no dialog
            // showing, so restore is allowed.
            val shouldRestore = FunnyLoginLimitDialogRecoveryPolicy.shouldRestore(
                isFlowActive = true,
                isChangingConfigurations = pendingRestoreOwnerClassName == activity.javaClass.name,
                hasShowingDialog = showingDialog?.isShowing == true,
            )
            if (!shouldRestore) {
                return
            }
            if (flow.ownerClassName != activity.javaClass.name) {
                return
            }
            Logger.logInfo("$TAG=>onActivityResumed - restore dialog, activity:${activity.localClassName}")

            // Cleared before showing so that a later resume of the same class does not rebuild the
            // dialog again.
            pendingRestoreOwnerClassName = null
            showDialog(activity, flow)
        }

        override fun onActivityPaused(activity: Activity) = Unit
        override fun onActivityStopped(activity: Activity) = Unit
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
        override fun onActivityDestroyed(activity: Activity) {
            val flow = activeFlow ?: return
            if (flow.ownerClassName != activity.javaClass.name) {
                return
            }
            if (activity.isChangingConfigurations) {
                // Remember the host so the dialog is shown again once it is recreated
                Logger.logInfo("$TAG=>onActivityDestroyed - host changing configuration, wait restore:${activity.localClassName}")
                pendingRestoreOwnerClassName = activity.javaClass.name
                // The old window belongs to the destroyed activity, so it is closed and dropped
                // before the new instance shows its own.
                showingDialog?.takeIf { it.isShowing }?.dismiss()
                showingDialog = null
                return
            }
            // A destroy that is neither a configuration change nor a finish leaves the flow
            // untouched.
            if (activity.isFinishing) {
                Logger.logInfo("$TAG=>onActivityDestroyed - host finishing, clear flow:${activity.localClassName}")
                showingDialog?.takeIf { it.isShowing }?.dismiss()
                clearFlow()
            }
        }
    }

    fun show(
        activity: Activity,
        msg: String,
        listener: FunnyLoginLimitDialog.IOnClickListener,
    ): FunnyLoginLimitWindowDialog {
        register(activity.application)
        val flow = ActiveFlow(
            ownerClassName = activity.javaClass.name,
            msg = msg,
            listener = listener,
        )
        activeFlow = flow
        // A new flow discards any pending restore left by an earlier one.
        pendingRestoreOwnerClassName = null
        return showDialog(activity, flow)
    }

    private fun showDialog(
        activity: Activity,
        flow: ActiveFlow,
    ): FunnyLoginLimitWindowDialog {
        // Only one dialog is tracked, so any that is still showing is closed before the new one
        // replaces it.
        showingDialog?.takeIf { it.isShowing }?.dismiss()
        return FunnyLoginLimitWindowDialog(
            activity = activity,
            msg = flow.msg,
            listener = flow.listener,
        ) {
            // Completion through either button ends the flow and unregisters the callbacks.
            clearFlow()
        }.also {
            showingDialog = it
            it.setupContent()
            it.show()
        }
    }

    private fun register(targetApplication: Application?) {
        if (targetApplication == null) {
            return
        }
        // Skipped for the same application so that callbacks are not registered twice; a different
        // application has its registration swapped.
        if (application === targetApplication) {
            return
        }
        application?.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        application = targetApplication
        targetApplication.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    private fun clearFlow() {
        activeFlow = null
        showingDialog = null
        pendingRestoreOwnerClassName = null
        application?.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        application = null
    }
}
