/*
 * Keeps one payment-method selection flow alive across recreation of its host activity. show
 * stores the order, listener and host class name, registers application lifecycle callbacks and
 * displays the dialog. When the host is destroyed for a configuration change, the dialog is
 * dropped and marked for restore. When an activity of that class resumes, a fresh dialog is shown
 * with the same order and listener. clearFlow ends the flow and unregisters the callbacks.
 */
package com.belletec.sdk.core.ui.dialog

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.utils.Logger

internal object FunnyPayMutiSelectDialogRecoveryManager {
    private const val TAG = "PayMutiDialogRecovery"

    private var application: Application? = null
    private var activeFlow: ActiveFlow? = null
    private var showingDialog: FunnyPayMutiSelectDialog? = null
    /**
     * Set only while a host of this class is being recreated; a dialog is restored only when this
     * matches the resuming activity.
     */
    private var pendingRestoreOwnerClassName: String? = null

    fun show(
        activity: Activity,
        order: FunnyIAPOrder,
        listener: FunnyPayMutiSelectDialog.IOnPayClickListener,
    ): FunnyPayMutiSelectDialog {
        // Returns early for the Application already held, so repeated show calls register the
        // callbacks once.
        register(activity.application)
        val flow = ActiveFlow(
            ownerClassName = activity.javaClass.name,
            order = order,
            listener = listener,
        )
        activeFlow = flow
        // A new flow discards any restore left over from an earlier one.
        pendingRestoreOwnerClassName = null
        return showDialog(activity, flow)
    }

    private fun showDialog(activity: Activity, flow: ActiveFlow): FunnyPayMutiSelectDialog {
        // Only one dialog is tracked, so a visible earlier one is dismissed before its replacement
        // is built.
        if (showingDialog?.isShowing == true) {
            showingDialog?.dismiss()
        }
        // The trailing lambda handed to the dialog calls clearFlow, which lets the dialog end the
        // whole flow.
        return FunnyPayMutiSelectDialog(activity, flow.order, flow.listener) {
            clearFlow()
        }.also { dialog ->
            showingDialog = dialog
            dialog.setupContent()
            dialog.show()
        }
    }

    private fun register(targetApplication: Application?) {
        if (targetApplication == null) {
            return
        }
        val current = application

        if (current === targetApplication) {
            return
        }
        // Moves the callbacks when a different Application arrives, so this object keeps them on
        // one Application at a time.
        current?.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        application = targetApplication
        targetApplication.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    internal fun clearFlow() {
        activeFlow = null
        showingDialog = null
        pendingRestoreOwnerClassName = null
        application?.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        application = null
    }

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

        override fun onActivityStarted(activity: Activity) = Unit

        override fun onActivityResumed(activity: Activity) {
            val flow = activeFlow ?: return
            // Matching by class name rather than by instance is what lets the recreated activity,
            // a new object of the same class, take over the flow.
            val shouldRestore = pendingRestoreOwnerClassName == activity.javaClass.name &&
                showingDialog?.isShowing != true &&
                flow.ownerClassName == activity.javaClass.name
            if (!shouldRestore) {
                return
            }

            Logger.logInfo("$TAG=>onActivityResumed - restore dialog, activity:${activity.localClassName}")
            pendingRestoreOwnerClassName = null
            showDialog(activity, flow)
        }

        override fun onActivityPaused(activity: Activity) = Unit

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

        override fun onActivityStopped(activity: Activity) = Unit

        override fun onActivityDestroyed(activity: Activity) {
            val flow = activeFlow ?: return
            if (flow.ownerClassName != activity.javaClass.name) {
                return
            }

            // Example: rotating the host destroys it with isChangingConfigurations true, so the
            // dialog built on the old activity is dismissed and forgotten, and onActivityResumed
            // of the new instance shows it again.
            if (activity.isChangingConfigurations) {
                Logger.logInfo("$TAG=>onActivityDestroyed - host changing configuration, wait restore:${activity.localClassName}")
                pendingRestoreOwnerClassName = activity.javaClass.name
                if (showingDialog?.isShowing == true) {
                    showingDialog?.dismiss()
                }
                showingDialog = null
                return
            }

            // A host destroyed neither for a configuration change nor while finishing leaves the
            // flow untouched.
            if (activity.isFinishing) {
                Logger.logInfo("$TAG=>onActivityDestroyed - host finishing, clear flow:${activity.localClassName}")
                showingDialog?.takeIf { it.isShowing }?.dismiss()
                clearFlow()
            }
        }
    }

    private data class ActiveFlow(
        val ownerClassName: String,
        val order: FunnyIAPOrder,
        val listener: FunnyPayMutiSelectDialog.IOnPayClickListener,
    )
}
