/*
 * Keeps one user-center dialog alive while its host activity is recreated. show ends any earlier
 * flow, registers lifecycle callbacks on the Application and records the owner class name, the
 * latest URL and the session. When the owner is destroyed for a configuration change, the URL is
 * saved and a restore is marked pending. The next resume of that activity class then reopens the
 * dialog. Any other owner destroy or failure ends the session, and clearFlow drops all state and
 * callbacks.
 */
package com.belletec.sdk.usercenter

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.belletec.sdk.core.usercenter.UserCenterLifecycleSession
import com.belletec.sdk.core.utils.Logger

/**
 * Owns the currently recoverable UserCenterDialog lifecycle.
 */
internal object UserCenterDialogRecoveryManager {
    private const val TAG = "UserCenterDialogRecovery"

    /**
     * Application whose callbacks are registered; null whenever no flow is tracked.
     */
    private var application: Application? = null
    private var activeFlow: ActiveFlow? = null
    private var showingDialog: UserCenterDialog? = null
    /**
     * Class name of an owner destroyed for a configuration change; non-null means a restore is
     * awaited on its next resume.
     */
    private var pendingRestoreOwnerClassName: String? = null

    fun show(activity: Activity, link: String, lifecycleSession: UserCenterLifecycleSession): UserCenterDialog {
        // Must run before register, because its clearFlow unregisters the callbacks and nulls
        // application, which would undo a registration made first.
        finishActiveFlowForReplacement()

        val application = activity.application
        register(application)
        val flow = ActiveFlow(
            ownerClassName = activity.javaClass.name,
            url = link,
            lifecycleSession = lifecycleSession,
        )
        activeFlow = flow
        pendingRestoreOwnerClassName = null

        try {
            return showDialog(activity, flow)
        } catch (e: Exception) {
            lifecycleSession.failOpen("user center dialog show failed")
            clearFlow()
            throw e
        }
    }

    private fun finishActiveFlowForReplacement() {
        val previousFlow = activeFlow ?: return
        val previousDialog = showingDialog
        try {
            // A showing dialog is dismissed; otherwise the old session is terminated directly as a
            // container loss.
            if (previousDialog != null && previousDialog.isShowing) {
                previousDialog.dismiss()
            } else {
                previousFlow.lifecycleSession.terminateForContainerLoss("user center dialog replaced")
            }
        } finally {
            // Clears only if activeFlow is still the old flow, so a change made during dismissal
            // is not wiped.
            if (activeFlow === previousFlow) {
                clearFlow()
            }
        }
    }

    /**
     * Builds a dialog bound to the flow's session; URL changes are written back so a restore
     * reopens the latest page.
     */
    private fun showDialog(activity: Activity, flow: ActiveFlow): UserCenterDialog {
        val dialog = UserCenterDialog(
            context = activity,
            url = flow.url,
            lifecycleSession = flow.lifecycleSession,
            onUrlChange = { latestUrl -> flow.url = latestUrl },
            onDismiss = { clearFlow() },
        )
        showingDialog = dialog
        dialog.show()
        return dialog
    }

    private fun register(targetApplication: Application) {
        // Same Application means it is already registered, so skipping avoids duplicate callbacks.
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
            // Restores only when this activity class was marked pending by a configuration-change
            // destroy and no dialog shows. For example, a rotated owner resumes with a matching
            // name and a null showingDialog.
            if (!UserCenterDialogRecoveryPolicy.shouldRestore(
                    isUserCenterFlowActive = true,
                    isChangingConfigurations = pendingRestoreOwnerClassName == activity.javaClass.name,
                    hasShowingDialog = showingDialog?.isShowing == true,
                )
            ) {
                return
            }
            // Class name, not instance, identifies the owner because the recreated activity is a
            // new instance.
            if (flow.ownerClassName != activity.javaClass.name) {
                return
            }
            Logger.logInfo(
                "UserCenterDialogRecovery=>onActivityResumed - restore UserCenterDialog, activity:${activity.localClassName}, url:${flow.url}",
            )
            pendingRestoreOwnerClassName = null
            try {
                showDialog(activity, flow)
            } catch (e: Exception) {
                // A failed restore ends the session and state without rethrowing into the
                // lifecycle callback.
                flow.lifecycleSession.failRestore("user center dialog restore failed")
                clearFlow()
            }
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivityDestroyed(activity: Activity) {
            val flow = activeFlow ?: return
            if (flow.ownerClassName != activity.javaClass.name) {
                return
            }

            if (activity.isChangingConfigurations) {
                // Saves the dialog's current URL, keeping the previous one when the snapshot is
                // null or empty.
                flow.url = showingDialog?.snapshotUrl().orEmpty().ifEmpty { flow.url }
                Logger.logInfo(
                    "UserCenterDialogRecovery=>onActivityDestroyed - host changing configuration, wait restore:${activity.localClassName}, url:${flow.url}",
                )
                pendingRestoreOwnerClassName = activity.javaClass.name
                flow.lifecycleSession.beginConfigurationRestore()
                showingDialog?.takeIf { it.isShowing }?.dismissForConfigurationRestore()
                // Cleared so the resume check sees no showing dialog.
                showingDialog = null
            } else {
                Logger.logInfo("UserCenterDialogRecovery=>onActivityDestroyed - host ended, clear flow:${activity.localClassName}")
                flow.lifecycleSession.terminateForContainerLoss("user center dialog host ended")
                showingDialog?.takeIf { it.isShowing }?.dismiss()
                clearFlow()
            }
        }
    }

    internal data class ActiveFlow(
        val ownerClassName: String,
        var url: String,
        val lifecycleSession: UserCenterLifecycleSession,
    )
}
