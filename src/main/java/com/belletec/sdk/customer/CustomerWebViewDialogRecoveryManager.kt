/*
 * Keeps a customer-service web dialog alive while the activity that opened it is recreated. show
 * records the owner's class name and the current URL, registers lifecycle callbacks on the
 * application and displays the dialog. The dialog writes each URL change back into the flow. When
 * the owner is destroyed for a configuration change, the URL it reached is saved and the class
 * name is marked for restore, and the next resume of an activity of that class reopens the dialog
 * at that URL. Closing the dialog or finishing the owner clears all state and unregisters the
 * callbacks.
 */
package com.belletec.sdk.customer

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.belletec.sdk.core.utils.Logger

internal object CustomerWebViewDialogRecoveryManager {

    private const val TAG = "CustomerDialogRecovery"

    /**
     * The owner is matched by class name, not by instance, so a recreated activity of the same
     * class counts as the same owner.
     */
    private data class ActiveFlow(
        val ownerClassName: String,
        var url: String,
    )

    private var activeFlow: ActiveFlow? = null
    /**
     * Set only between an owner's configuration-change destroy and its restore, and compared
     * against the class name of each resumed activity.
     */
    private var pendingRestoreOwnerClassName: String? = null
    private var application: Application? = null
    private var showingDialog: CustomerWebViewDialog? = null

    fun show(activity: Activity, url: String): CustomerWebViewDialog {
        register(activity.application)
        activeFlow = ActiveFlow(activity.javaClass.name, url)
        // Clearing the marker stops a restore left over from an earlier flow from reopening this
        // one.
        pendingRestoreOwnerClassName = null
        return showDialog(activity, activeFlow!!)
    }

    private fun showDialog(activity: Activity, flow: ActiveFlow): CustomerWebViewDialog {
        // Dismisses any dialog still on screen, so at most one is shown at a time.
        showingDialog?.takeIf { it.isShowing }?.dismiss()

        val dialog = CustomerWebViewDialog(
            activity = activity,
            entryUrl = flow.url,
            onUrlChanged = { flow.url = it },
            onClose = { clearFlow() },
        )
        showingDialog = dialog
        dialog.show()
        return dialog
    }

    private fun register(targetApplication: Application) {
        // For the same application the callbacks are already registered. For a different one, the
        // old registration is removed first.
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
        // Unregistering and nulling application makes the next show register again.
        application?.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        application = null
    }

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            val flow = activeFlow ?: return
            if (!CustomerWebViewDialogRecoveryPolicy.shouldRestore(
                    isCustomerFlowActive = true,
                    isChangingConfigurations = pendingRestoreOwnerClassName == activity.javaClass.name,
                    hasShowingDialog = showingDialog?.isShowing == true,
                )) {
                return
            }
            if (flow.ownerClassName != activity.javaClass.name) {
                return
            }
            Logger.logInfo(
                "$TAG=>onActivityResumed - restore CustomerWebViewDialog, activity:${activity.localClassName}, url:${flow.url}"
            )
            pendingRestoreOwnerClassName = null
            showDialog(activity, flow)
        }

        override fun onActivityDestroyed(activity: Activity) {
            val flow = activeFlow ?: return
            if (flow.ownerClassName != activity.javaClass.name) {
                return
            }
            // Only configuration changes and finishing are handled. Any other destroy of the owner
            // leaves the flow as it is.
            if (activity.isChangingConfigurations) {
                // Keep the page the user reached so it can be reopened after recreation.
                val snapshotUrl = showingDialog?.snapshotUrl().orEmpty()
                // An empty snapshot keeps the last URL that came in through onUrlChanged.
                if (snapshotUrl.isNotEmpty()) {
                    flow.url = snapshotUrl
                }
                Logger.logInfo(
                    "$TAG=>onActivityDestroyed - host changing configuration, wait restore:${activity.localClassName}, url:${flow.url}"
                )
                pendingRestoreOwnerClassName = activity.javaClass.name
                showingDialog?.takeIf { it.isShowing }?.dismiss()
                showingDialog = null
            } else if (activity.isFinishing) {
                Logger.logInfo("$TAG=>onActivityDestroyed - host finishing, clear flow:${activity.localClassName}")
                showingDialog?.takeIf { it.isShowing }?.dismiss()
                clearFlow()
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }
    }
}
