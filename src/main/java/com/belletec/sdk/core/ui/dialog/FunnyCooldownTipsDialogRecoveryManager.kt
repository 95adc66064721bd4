/*
 * Keeps the cooldown tips window dialog alive across configuration changes of its host activity.
 * show records the host class name, message and listener as the active flow, registers lifecycle
 * callbacks on the application, and displays the dialog. When the host is destroyed for a
 * configuration change, the dialog is dismissed and the class is marked pending. When an activity
 * of that class resumes, the dialog is rebuilt on the new instance. The flow and callbacks are
 * cleared when the dialog reports it has finished or the host finishes.
 */
package com.belletec.sdk.core.ui.dialog

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.belletec.sdk.core.ui.FunnyCooldownTipsDialog
import com.belletec.sdk.core.utils.Logger

internal object FunnyCooldownTipsDialogRecoveryManager {
    private const val TAG = "CooldownDialogRecovery"

    private var application: Application? = null
    private var activeFlow: ActiveFlow? = null
    private var showingDialog: FunnyCooldownTipsWindowDialog? = null
    /**
     * This is matched by class name, not by instance, because the re-created activity is a new
     * object.
     */
    private var pendingRestoreOwnerClassName: String? = null

    fun show(activity: Activity, msg: String, listener: FunnyCooldownTipsDialog.IOnClickListener): FunnyCooldownTipsWindowDialog {
        register(activity.application)
        activeFlow = ActiveFlow(
            ownerClassName = activity.javaClass.name,
            msg = msg,
            listener = listener
        )
        // Starting a new flow discards any pending restore left over from an earlier one.
        pendingRestoreOwnerClassName = null
        return showDialog(activity, activeFlow!!)
    }

    private fun showDialog(activity: Activity, flow: ActiveFlow): FunnyCooldownTipsWindowDialog {
        // Any dialog still showing is dismissed first, so at most one is visible.
        showingDialog?.takeIf { it.isShowing }?.dismiss()
        return FunnyCooldownTipsWindowDialog(
            activity = activity,
            msg = flow.msg,
            listener = flow.listener,
            onCompleted = { clearFlow() }
        ).also { dialog ->
            showingDialog = dialog
            dialog.setupContent()
            dialog.show()
        }
    }

    private fun register(targetApplication: Application?) {
        if (targetApplication == null) {
            return
        }
        // This guards against registering the same callbacks twice on the same application.
        if (application === targetApplication) {
            return
        }
        application?.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        application = targetApplication
        targetApplication.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    internal fun clearFlow() {
        activeFlow = null
        showingDialog = null
        pendingRestoreOwnerClassName = null
        // With the callbacks removed, no restore happens again until the next show call.
        application?.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        application = null
    }

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
            val flow = activeFlow ?: return
            // For example, after a rotation the host is destroyed with isChangingConfigurations
            // set, so pending holds its class and showingDialog is null. The new instance then
            // resumes with (true, true, false), which allows a restore. Any other activity class
            // gets false for the second argument.
            val shouldRestore = FunnyCooldownTipsDialogRecoveryPolicy.shouldRestore(
                isFlowActive = true,
                isChangingConfigurations = pendingRestoreOwnerClassName == activity.javaClass.name,
                hasShowingDialog = showingDialog?.isShowing == true
            )
            if (!shouldRestore) {
                return
            }
            // Only the activity class that opened the flow gets the dialog back.
            if (flow.ownerClassName != activity.javaClass.name) {
                return
            }
            Logger.logInfo("$TAG=>onActivityResumed - restore dialog, activity:${activity.localClassName}")
            pendingRestoreOwnerClassName = null
            showDialog(activity, flow)
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
            val flow = activeFlow ?: return
            if (flow.ownerClassName != activity.javaClass.name) {
                return
            }
            if (activity.isChangingConfigurations) {
                Logger.logInfo("$TAG=>onActivityDestroyed - host changing configuration, wait restore:${activity.localClassName}")
                pendingRestoreOwnerClassName = activity.javaClass.name
                // The dialog's window belongs to the instance being destroyed, so it is dismissed
                // while the flow is kept for the restore on resume.
                showingDialog?.takeIf { it.isShowing }?.dismiss()
                showingDialog = null
            } else if (activity.isFinishing) {
                Logger.logInfo("$TAG=>onActivityDestroyed - host finishing, clear flow:${activity.localClassName}")
                showingDialog?.takeIf { it.isShowing }?.dismiss()
                clearFlow()
            }
        }
    }

    private data class ActiveFlow(
        val ownerClassName: String,
        val msg: String,
        val listener: FunnyCooldownTipsDialog.IOnClickListener
    )
}
