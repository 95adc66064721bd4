/*
 * Keeps one login dialog flow alive while its host activity is destroyed and recreated, by
 * remembering the show arguments and reopening the dialog when an activity of the same class
 * resumes. show opens the dialog at once, while showWhenActivityResumed records a pending show
 * that runs on the next resume of that activity class, or on a posted task if the activity is
 * already resumed. The lifecycle callbacks, registered on the application, mark a pending restore
 * when the host is destroyed for a configuration change, and end the flow when it finishes for
 * good. All state lives in singleton fields shared by these paths, and clearFlow resets them and
 * unregisters the callbacks.
 */
package com.belletec.sdk.login.ui

import android.app.Activity
import android.app.Application
import android.os.Bundle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.belletec.sdk.core.callback.ILoginCallback
import com.belletec.sdk.core.login.ui.LoginUiRouteManager
import com.belletec.sdk.core.utils.Logger

import java.util.HashMap

object LoginDialogRecoveryManager {

    private const val TAG = "LoginDialogRecovery"

    /**
     * Application that currently holds the lifecycle callbacks; register compares it by identity
     * so the callbacks are added at most once.
     */
    private var application: Application? = null
    /**
     * Arguments of the current flow; null means no flow, and every lifecycle callback then returns
     * early.
     */
    private var activeFlow: ActiveFlow? = null
    private var showingDialog: LoginDialog? = null
    /**
     * Owners are tracked by class name rather than instance, because a recreated activity is a new
     * object of the same class.
     */
    private var pendingShowOwnerClassName: String? = null
    /**
     * Class name whose dialog was torn down by a configuration change and must be rebuilt when
     * that class resumes.
     */
    private var pendingRestoreOwnerClassName: String? = null

    fun show(
        activity: Activity,
        params: HashMap<String, Any>,
        callback: ILoginCallback?,
        initialMode: LoginUiRouteManager.Mode? = null,
        skipPhoneAuth: Boolean = false,
    ): LoginDialog {
        register(activity.application)
        val ownerClassName = activity.javaClass.name
        val flow = ActiveFlow(ownerClassName, params, callback, initialMode, skipPhoneAuth)
        activeFlow = flow
        // Both markers are cleared because the dialog is shown right away, so a later resume must
        // not show it again.
        pendingRestoreOwnerClassName = null
        pendingShowOwnerClassName = null
        return showDialog(activity, flow)
    }

    fun showWhenActivityResumed(
        activity: Activity,
        params: HashMap<String, Any>,
        callback: ILoginCallback?,
        initialMode: LoginUiRouteManager.Mode? = null,
        skipPhoneAuth: Boolean = false,
    ) {
        register(activity.application)
        // A callback from a flow already in progress is kept over the new one.
        val existingCallback = activeFlow?.callback ?: callback
        activeFlow = ActiveFlow(activity.javaClass.name, params, existingCallback, initialMode, skipPhoneAuth)
        pendingShowOwnerClassName = activity.javaClass.name
        pendingRestoreOwnerClassName = null
        Logger.logInfo("LoginDialogRecovery=>showWhenActivityResumed - wait host resume:${activity.localClassName}")
        // An already resumed host gets no further onActivityResumed until its next resume, so the
        // show is posted to its decor view instead.
        if (activity.isActivityResumed()) {
            activity.window?.decorView?.post {
                // Before the posted task runs, the flow may have been replaced, cleared or already
                // shown, or the activity may be finishing; any of these cancels this show.
                val flow = activeFlow ?: return@post
                if (flow.ownerClassName != activity.javaClass.name ||
                    pendingShowOwnerClassName != activity.javaClass.name ||
                    activity.isFinishing
                ) {
                    return@post
                }
                showPendingDialog(activity, flow, "alreadyResumedHost", true, false)
            }
        }
    }

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

        override fun onActivityStarted(activity: Activity) = Unit

        override fun onActivityResumed(activity: Activity) {
            val flow = activeFlow ?: return
            val isOwner = flow.ownerClassName == activity.javaClass.name
            val shouldShowPending = pendingShowOwnerClassName == activity.javaClass.name
            // Example: after a rotation pendingRestoreOwnerClassName matches and
            // onActivityDestroyed nulled showingDialog, so shouldRestore(true, true, false) is
            // true.
            val shouldRestore = LoginDialogRecoveryPolicy.shouldRestore(
                isFlowActive = true,
                isChangingConfigurations = pendingRestoreOwnerClassName == activity.javaClass.name,
                hasShowingDialog = showingDialog?.isShowing == true,
            )
            if (!isOwner || (!shouldShowPending && !shouldRestore)) return
            showPendingDialog(activity, flow, "onActivityResumed", shouldShowPending, shouldRestore)
        }

        override fun onActivityPaused(activity: Activity) = Unit

        override fun onActivityStopped(activity: Activity) = Unit

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

        override fun onActivityDestroyed(activity: Activity) {
            val flow = activeFlow ?: return
            if (flow.ownerClassName != activity.javaClass.name) return

            // On a configuration change the old dialog belongs to the dying window, so it is
            // dismissed and dropped, and the class is marked for restore.
            if (activity.isChangingConfigurations) {
                Logger.logInfo("LoginDialogRecovery=>onActivityDestroyed - host changing configuration, wait restore:${activity.localClassName}")
                pendingRestoreOwnerClassName = activity.javaClass.name
                showingDialog?.takeIf { it.isShowing }?.dismiss()
                showingDialog = null
            } else if (activity.isFinishing) {
                Logger.logInfo("LoginDialogRecovery=>onActivityDestroyed - host finishing, clear flow:${activity.localClassName}")
                showingDialog?.takeIf { it.isShowing }?.dismiss()
                clearFlow()
            }
        }
    }

    private fun Activity.isActivityResumed(): Boolean {
        // An activity that is not a LifecycleOwner counts as not resumed, leaving the show to
        // onActivityResumed.
        return (this as? LifecycleOwner)?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true
    }

    private fun showPendingDialog(
        activity: Activity,
        flow: ActiveFlow,
        reason: String,
        shouldShowPending: Boolean,
        shouldRestore: Boolean,
    ) {
        Logger.logInfo("LoginDialogRecovery=>$reason - show LoginDialog, activity:${activity.localClassName}, pending:$shouldShowPending, restore:$shouldRestore")
        // Both markers are cleared before showing, so a repeated resume cannot open a second
        // dialog.
        pendingShowOwnerClassName = null
        pendingRestoreOwnerClassName = null
        showDialog(activity, flow)
    }

    private fun showDialog(activity: Activity, flow: ActiveFlow): LoginDialog {
        // Only one dialog is kept: any dialog still showing is dismissed before the new one
        // replaces it.
        showingDialog?.takeIf { it.isShowing }?.dismiss()
        // The last argument lets the dialog call clearFlow, which ends the flow and unregisters
        // the callbacks.
        return LoginDialog(
            activity,
            flow.params,
            flow.callback,
            flow.initialMode,
            flow.skipPhoneAuth,
            { clearFlow() },
        ).also {
            showingDialog = it
            it.show()
        }
    }

    private fun register(targetApplication: Application) {
        // Moving to a different application unregisters from the old one first, so the callbacks
        // never fire twice.
        if (application === targetApplication) return
        application?.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        application = targetApplication
        targetApplication.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    private fun clearFlow() {
        activeFlow = null
        showingDialog = null
        pendingShowOwnerClassName = null
        pendingRestoreOwnerClassName = null
        // After this, a new flow must register again, which show and showWhenActivityResumed both
        // do first.
        application?.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        application = null
    }

    /**
     * Snapshot of the show arguments, replayed each time the dialog is rebuilt.
     */
    private data class ActiveFlow(
        val ownerClassName: String,
        val params: HashMap<String, Any>,
        val callback: ILoginCallback?,
        val initialMode: LoginUiRouteManager.Mode?,
        val skipPhoneAuth: Boolean,
    )
}
