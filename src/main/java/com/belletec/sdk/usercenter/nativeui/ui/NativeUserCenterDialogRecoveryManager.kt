/*
 * Keeps one native user center flow tied to a dialog and to the Activity that owns it. show()
 * records the owner and the flow id, then registers lifecycle callbacks on the Application. When
 * the owner is destroyed by a configuration change, the dialog is dismissed but the flow stays
 * recorded. On the next matching onActivityResumed, a new dialog is built for the same flow on the
 * recreated Activity. Any other end of the owner, a failure, or a replacement clears all shared
 * state and unregisters the callbacks.
 */
package com.belletec.sdk.usercenter.nativeui.ui

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.belletec.sdk.core.utils.Logger

/**
 * 对话框模式恢复管理器
 *
 * Dialog 不能跨 Activity 存活，因此配置变更时需要在当前 Activity 销毁前记录 flow，
 * 并在新 Activity 可见后重新附加同一个 flow。
 */
internal object NativeUserCenterDialogRecoveryManager {
    private const val TAG = "NativeUserCenterDialogRecovery"

    /**
     * Identifies the owner Activity by class name plus identity hash. The flow itself is looked up
     * again in NativeUserCenterFlowRegistry by flowId whenever it is needed.
     */
    private data class ActiveFlow(
        val ownerClassName: String,
        val ownerIdentity: Int,
        val flowId: String,
    )

    /**
     * The Application that lifecycleCallbacks are currently registered on. It is null when no flow
     * is active.
     */
    private var application: Application? = null

    private var activeFlow: ActiveFlow? = null

    private var showingDialog: NativeUserCenterDialog? = null

    /**
     * Set only while the owner is being recreated after a configuration change. Restore matches on
     * class name alone, because the recreated Activity is a new instance with a different identity
     * hash.
     */
    private var pendingRestoreOwnerClassName: String? = null

    /**
     * 以 Dialog 模式展示原生用户中心
     *
     * @param activity 当前宿主 Activity
     * @param flow 登录流程
     * @return 展示中的 Dialog
     */
    fun show(
        activity: Activity,
        flow: NativeUserCenterFlow,
    ): NativeUserCenterDialog {
        // Only one flow is tracked at a time, so any earlier flow is ended before the new one is
        // recorded.
        finishActiveFlowForReplacement()
        activity.application.registerLifecycle()
        activeFlow = ActiveFlow(
            ownerClassName = activity.javaClass.name,
            ownerIdentity = System.identityHashCode(activity),
            flowId = flow.id,
        )
        pendingRestoreOwnerClassName = null
        // If the dialog cannot be shown, the session is failed and the state is cleared before the
        // exception is rethrown to the caller.
        return try {
            showDialog(activity, flow)
        } catch (exception: Exception) {
            flow.session.failOpen("native user center dialog show failed")
            clearFlow()
            throw exception
        }
    }

    /**
     * 结束当前仍绑定的对话框流程
     */
    private fun finishActiveFlowForReplacement() {
        val previousFlow = activeFlow ?: return
        val flow = NativeUserCenterFlowRegistry.find(previousFlow.flowId)
        try {
            // dismiss() returns Unit, so the elvis branch runs only when there is no showing
            // dialog. In that case the session is terminated directly, because no dismissal will
            // report it.
            showingDialog?.takeIf { dialog -> dialog.isShowing }?.dismiss()
                ?: flow?.session?.terminateForContainerLoss("native user center dialog replaced")
        } finally {
            // State is cleared only if it still refers to the flow being replaced. A dismissal
            // callback may already have cleared it or replaced it.
            if (activeFlow === previousFlow) {
                clearFlow()
            }
        }
    }

    private fun showDialog(
        activity: Activity,
        flow: NativeUserCenterFlow,
    ): NativeUserCenterDialog {
        return NativeUserCenterDialog(
            activity = activity,
            flow = flow,
            onCompleted = {
                if (activeFlow?.flowId == flow.id) {
                    clearFlow()
                }
            },
        ).also { dialog ->
            showingDialog = dialog
            // showingDialog is assigned before show(), so it refers to this dialog from the moment
            // it is displayed.
            dialog.show()
        }
    }

    private fun Application.registerLifecycle() {
        // Registering on the same Application again is a no-op. Moving to another Application
        // first unregisters from the old one, so callbacks never fire twice.
        if (application === this) {
            return
        }
        application?.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        application = this
        registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    /**
     * Resets every field and unregisters the callbacks. Nothing is restored again until the next
     * show().
     */
    private fun clearFlow() {
        activeFlow = null
        showingDialog = null
        pendingRestoreOwnerClassName = null
        application?.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        application = null
    }

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

        override fun onActivityStarted(activity: Activity) = Unit

        // Runs for every resumed Activity. It acts only on a recreated owner whose restore is
        // pending and whose dialog is no longer showing.
        override fun onActivityResumed(activity: Activity) {
            val flow = activeFlow ?: return
            val isOwnerActivity = flow.ownerIdentity == System.identityHashCode(activity) &&
                flow.ownerClassName == activity.javaClass.name
            if (isOwnerActivity && showingDialog?.isShowing == true) {
                return
            }
            val shouldRestore = pendingRestoreOwnerClassName == activity.javaClass.name &&
                flow.ownerClassName == activity.javaClass.name &&
                showingDialog?.isShowing != true
            if (!shouldRestore) {
                return
            }
            // The pending mark is consumed before the attempt, so each configuration change leads
            // to at most one restore.
            pendingRestoreOwnerClassName = null
            val currentFlow = NativeUserCenterFlowRegistry.find(flow.flowId)
            if (currentFlow == null) {
                Logger.logError("$TAG=>restore - native flow missing")
                clearFlow()
                return
            }
            try {
                // The owner identity is moved to the new Activity instance, so later resumed and
                // destroyed events recognize it as the owner.
                activeFlow = flow.copy(
                    ownerIdentity = System.identityHashCode(activity),
                )
                showDialog(activity, currentFlow)
            } catch (exception: Exception) {
                currentFlow.session.failRestore("native user center dialog restore failed")
                clearFlow()
            }
        }

        override fun onActivityPaused(activity: Activity) = Unit

        override fun onActivityStopped(activity: Activity) = Unit

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

        // Only the owner instance matters here. Other Activities being destroyed leave the flow
        // untouched.
        override fun onActivityDestroyed(activity: Activity) {
            val flow = activeFlow ?: return
            val isOwnerActivity = flow.ownerClassName == activity.javaClass.name &&
                flow.ownerIdentity == System.identityHashCode(activity)
            if (!isOwnerActivity) {
                return
            }
            val currentFlow = NativeUserCenterFlowRegistry.find(flow.flowId)
            // A configuration change with a live flow keeps activeFlow and the callbacks. The
            // dialog is dismissed through the restore path, so the session stays alive for the
            // recreated Activity. Any other destruction ends the session and clears state.
            if (activity.isChangingConfigurations && currentFlow != null) {
                pendingRestoreOwnerClassName = activity.javaClass.name
                currentFlow.session.beginConfigurationRestore()
                showingDialog
                    ?.takeIf { dialog -> dialog.isShowing }
                    ?.dismissForConfigurationRestore()
                showingDialog = null
            } else {
                currentFlow?.session?.terminateForContainerLoss(
                    "native user center dialog host ended",
                )
                showingDialog?.takeIf { dialog -> dialog.isShowing }?.dismiss()
                clearFlow()
            }
        }
    }
}
