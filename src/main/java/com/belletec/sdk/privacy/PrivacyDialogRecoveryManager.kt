/*
 * Keeps a single privacy dialog flow alive while its host activity is recreated for a
 * configuration change. show records the host class name, step, language and language-popup
 * visibility in an ActiveFlow, then opens a PrivacyDialog whose callbacks keep that record
 * current. Lifecycle callbacks registered on the host's Application dismiss the dialog when the
 * host is destroyed for a configuration change, and rebuild it from the record when an activity of
 * the same class resumes. A finishing host, or the dialog's onRestoreStateResolved callback,
 * clears all state and unregisters. State lives in this singleton, so only one flow is tracked at
 * a time.
 */
package com.belletec.sdk.privacy

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.belletec.sdk.core.privacy.FunnyPrivacyListener
import com.belletec.sdk.core.privacy.PrivacyLanguage
import com.belletec.sdk.core.privacy.PrivacyLanguageManager
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.privacy.ui.PrivacyDialog
import com.belletec.sdk.privacy.ui.PrivacyDialogStep

internal object PrivacyDialogRecoveryManager {

    private const val TAG = "PrivacyDialogRecoveryManager"

    /**
     * Null means no flow is tracked, and both lifecycle callbacks return at once.
     */
    private var activeFlow: ActiveFlow? = null
    private var showingDialog: PrivacyDialog? = null
    /**
     * Set only when the owner is destroyed for a configuration change. It is matched by class name
     * because the recreated activity is a new instance.
     */
    private var pendingRestoreOwnerClassName: String? = null
    /**
     * Application that currently holds lifecycleCallbacks. register compares against it by
     * identity so the callbacks are never added twice.
     */
    private var application: Application? = null

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

        override fun onActivityStarted(activity: Activity) = Unit

        override fun onActivityResumed(activity: Activity) {
            val flow = activeFlow ?: return
            // Restore needs a pending configuration change for this activity's class and no dialog
            // still showing. Example: after a rotation, pending equals the host class and
            // showingDialog was nulled, so the result is true.
            val shouldRestore = PrivacyDialogRecoveryPolicy.shouldRestore(
                isPrivacyFlowActive = true,
                isChangingConfigurations = pendingRestoreOwnerClassName == activity.javaClass.name,
                hasShowingDialog = showingDialog?.isShowing == true
            )
            if (!shouldRestore) {
                return
            }
            // The resumed activity must also be of the flow's owner class.
            if (flow.ownerClassName != activity.javaClass.name) {
                return
            }

            Logger.logInfo("$TAG=>onActivityResumed - restore PrivacyDialog, activity:${activity.localClassName}, step:${flow.step}")
            // Cleared before showing, so a later resume of the same class does not open a second
            // dialog.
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

            // Popup visibility is read before dismiss and written back afterwards. A visibility
            // callback fired while dismissing therefore cannot overwrite the saved value.
            if (activity.isChangingConfigurations) {
                Logger.logInfo("$TAG=>onActivityDestroyed - host changing configuration, wait restore:${activity.localClassName}")
                pendingRestoreOwnerClassName = activity.javaClass.name
                val isLanguagePopupShowing = showingDialog?.isLanguagePopupVisible() == true
                showingDialog?.takeIf { it.isShowing }?.dismiss()
                flow.isLanguagePopupShowing = isLanguagePopupShowing
                // Nulling this makes hasShowingDialog false on the next resume, which lets the
                // restore go ahead.
                showingDialog = null
            } else if (activity.isFinishing) {
                Logger.logInfo("$TAG=>onActivityDestroyed - host finishing, clear flow:${activity.localClassName}")
                showingDialog?.takeIf { it.isShowing }?.dismiss()
                clearFlow()
            }
        }
    }

    /**
     * Starts a fresh flow at PrivacyDialogStep.PRIVACY with the default language, replacing any
     * earlier flow.
     */
    fun show(activity: Activity, listener: FunnyPrivacyListener): PrivacyDialog {
        register(activity.application)
        val flow = ActiveFlow(
            ownerClassName = activity.javaClass.name,
            listener = listener,
            step = PrivacyDialogStep.PRIVACY,
            language = PrivacyLanguageManager.defaultLanguage(activity),
            isLanguagePopupShowing = false
        )
        activeFlow = flow
        // Drops any pending restore left over from an earlier flow.
        pendingRestoreOwnerClassName = null
        return showDialog(activity, flow)
    }

    private fun showDialog(activity: Activity, flow: ActiveFlow): PrivacyDialog {
        // Dismisses any previous dialog, so at most one is shown.
        showingDialog?.takeIf { it.isShowing }?.dismiss()
        // The callbacks write into the shared flow object, so it always holds the latest dialog
        // state for showDialog to replay on a rebuild.
        val dialog = PrivacyDialog(
            activity = activity,
            privacyListener = flow.listener,
            initialStep = flow.step,
            initialLanguage = flow.language,
            initialLanguagePopup = flow.isLanguagePopupShowing,
            onStepChanged = { step ->
                flow.step = step
            },
            onLanguageChanged = { language ->
                flow.language = language
            },
            onLanguagePopupChanged = { isShowing ->
                flow.isLanguagePopupShowing = isShowing
            },
            onCompleted = {
                clearFlow()
            }
        )
        showingDialog = dialog
        dialog.show()
        return dialog
    }

    /**
     * Moves the callbacks to a new Application only when it differs from the one already
     * registered.
     */
    private fun register(targetApplication: Application) {
        if (application === targetApplication) {
            return
        }
        application?.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        application = targetApplication
        targetApplication.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    /**
     * Resets every field and unregisters the callbacks, so no later resume restores anything. The
     * next show registers the callbacks again.
     */
    internal fun clearFlow() {
        activeFlow = null
        showingDialog = null
        pendingRestoreOwnerClassName = null
        application?.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        application = null
    }

    /**
     * ownerClassName and listener are fixed when the flow starts. The var fields are updated by
     * the dialog callbacks.
     */
    private data class ActiveFlow(
        val ownerClassName: String,
        val listener: FunnyPrivacyListener,
        var step: PrivacyDialogStep,
        var language: PrivacyLanguage,
        var isLanguagePopupShowing: Boolean
    )
}
