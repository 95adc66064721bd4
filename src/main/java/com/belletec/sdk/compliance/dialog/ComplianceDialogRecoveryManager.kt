/*
 * Keeps one compliance dialog flow alive across recreation of its host Activity. showRealName and
 * showAlert record an ActiveFlow, register lifecycle callbacks on the Application and show the
 * dialog through showDialog. When the host is destroyed for a configuration change, the dialog is
 * dismissed and the host class name is marked pending. On the next resume of an Activity with that
 * class name, the policy decides whether showDialog rebuilds the dialog from the recorded flow.
 * Closing the dialog, or the host finishing, calls clearFlow, which drops all state and
 * unregisters the callbacks.
 */
package com.belletec.sdk.compliance.dialog

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.os.Bundle
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.resource.R

/**
 * ComplianceDialog 重建恢复管理
 *
 * 记录当前的合规弹窗流程，宿主 Activity 因配置变更被销毁重建后，在其恢复时重新展示弹窗。
 *
 * 本管理类存在 2 种恢复流程:
 * 1. 本人认证弹窗：showRealName 中实时记录 name,id，恢复展示时保留上一次输入的内容;
 * 2. 沉迷告警弹窗：showAlert 记录文案、时间状态及确认/切号回调，恢复展示时使用最新记录的数据;
 *    dismissActiveAlert 用于关闭告警弹窗并注销生命周期监听。
 */
object ComplianceDialogRecoveryManager {

    private const val TAG = "ComplianceDialogRecovery"

    /**
     * 标记合规弹窗重建流程的类型：
     * - [REAL_NAME] ⇄ [ComplianceDialog]（本人认证输入框）
     * - [ALERT]     ⇄ [ComplianceAlertDialog]（过度沉迷告警）
     */
    private enum class FlowType { REAL_NAME, ALERT }

    /**
     * There is one record per flow. name and id are var so the real-name dialog's text callback
     * can update them in place, and a rebuilt dialog starts with the last typed input. The alert
     * fields stay fixed for each showAlert call.
     */
    private data class ActiveFlow(
        val ownerClassName: String,
        val type: FlowType,
        var name: String = "",
        var id: String = "",
        val isTimeUp: Boolean = false,
        val content: String = "",
        val onConfirm: (() -> Unit)? = null,
        val onSwitchAccount: (() -> Unit)? = null,
        val isSessionActive: (() -> Boolean)? = null
    )

    /**
     * Holds at most one flow. Each show call replaces it, so only the latest dialog is restored.
     */
    private var activeFlow: ActiveFlow? = null
    private var showingDialog: Dialog? = null
    /**
     * Set only while the host is being recreated. It is matched by class name because the
     * recreated Activity is a new instance.
     */
    private var pendingRestoreOwnerClassName: String? = null
    /**
     * The Application the callbacks are registered on; null means they are not registered.
     */
    private var application: Application? = null

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        // Example: after a rotation the new Activity of the same class resumes. The pending value
        // equals its class name, and showingDialog was set to null on destroy. With an active
        // session the dialog is therefore shown again. A later resume finds pending null and does
        // nothing.
        override fun onActivityResumed(activity: Activity) {
            val flow = activeFlow ?: return
            val shouldRestore = ComplianceDialogRecoveryPolicy.shouldRestore(
                isComplianceFlowActive = true,
                isChangingConfigurations = pendingRestoreOwnerClassName == activity.javaClass.name,
                hasShowingDialog = showingDialog?.isShowing == true,
                isSessionActive = flow.isSessionActive?.invoke() ?: true
            )
            if (shouldRestore && flow.ownerClassName == activity.javaClass.name) {
                Logger.logInfo(
                    "$TAG=>onActivityResumed - restore ComplianceDialog, activity:${activity.localClassName}, type:${flow.type}"
                )
                // Cleared before showing so the restored dialog is not rebuilt again on every
                // later resume.
                pendingRestoreOwnerClassName = null
                showDialog(activity, flow)
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            val flow = activeFlow ?: return
            // Destruction of other Activities is ignored because the flow belongs to one host
            // class.
            if (flow.ownerClassName != activity.javaClass.name) return

            if (activity.isChangingConfigurations) {
                Logger.logInfo(
                    "$TAG=>onActivityDestroyed - host changing configuration, wait restore:${activity.localClassName}"
                )
                pendingRestoreOwnerClassName = activity.javaClass.name
                // Dismissed and set to null so that the resume check sees no showing dialog and
                // rebuilds it on the new instance.
                showingDialog?.takeIf { it.isShowing }?.dismiss()
                showingDialog = null
            } else if (activity.isFinishing) {
                Logger.logInfo(
                    "$TAG=>onActivityDestroyed - host finishing, clear flow:${activity.localClassName}"
                )
                showingDialog?.takeIf { it.isShowing }?.dismiss()
                clearFlow()
            }
        }
    }

    /**
     * 展示本人认证弹窗，并记录填写内容。该弹窗会在宿主 Activity 因配置变更重建后自动恢复。
     *
     * @param activity 宿主 Activity
     * @return 当前展示的弹窗实例
     */
    fun showRealName(activity: Activity): Dialog {
        // register returns early for the same Application, so repeated calls do not stack
        // callbacks.
        register(activity.application)
        // A fresh record replaces any earlier flow, so text typed into a previous real-name dialog
        // is not carried over.
        activeFlow = ActiveFlow(ownerClassName = activity.javaClass.name, type = FlowType.REAL_NAME)
        pendingRestoreOwnerClassName = null
        return showDialog(activity, activeFlow!!)
    }

    /**
     * 管理 [ComplianceAlertDialog]（过度沉迷告警）的生命周期：
     * 每次调用时，用最新的内容 & 回调记录到 [activeFlow]，重建恢复时直接按这份记录重新渲染即可。
     *
     * @param activity 宿主 Activity
     * @param isTimeUp 是否已到时（决定确认按钮文案，以及是否展示切号按钮）
     * @param content 告警文案
     * @param onConfirm 确认按钮回调
     * @param onSwitchAccount 切号按钮回调
     * @param isSessionActive 当前会话是否仍处于活跃状态，重建恢复弹窗前校验，不活跃则跳过恢复。
     *  不传视作始终活跃
     * @return 当前展示的弹窗实例
     */
    fun showAlert(
        activity: Activity,
        isTimeUp: Boolean,
        content: String,
        onConfirm: () -> Unit,
        onSwitchAccount: (() -> Unit)? = null,
        isSessionActive: (() -> Boolean)? = null
    ): Dialog {
        register(activity.application)
        activeFlow = ActiveFlow(
            ownerClassName = activity.javaClass.name,
            type = FlowType.ALERT,
            isTimeUp = isTimeUp,
            content = content,
            onConfirm = onConfirm,
            onSwitchAccount = onSwitchAccount,
            isSessionActive = isSessionActive
        )
        pendingRestoreOwnerClassName = null
        return showDialog(activity, activeFlow!!)
    }

    /**
     * 关闭当前正在展示的 [ComplianceAlertDialog]，并清理其恢复流程。
     *
     * 注意：当前流程为 REAL_NAME 时不做处理，REAL_NAME 走 [ComplianceDialog] 自身的 onDismiss 释放。
     */
    fun dismissActiveAlert() {
        // Returns only when a REAL_NAME flow is active. With no flow at all, it still dismisses
        // any dialog that is showing.
        if (activeFlow != null && activeFlow?.type != FlowType.ALERT) {
            return
        }
        Logger.logInfo("$TAG=>dismissActiveAlert - release alert dialog")
        showingDialog?.takeIf { it.isShowing }?.dismiss()
        showingDialog = null
        if (activeFlow != null) {
            clearFlow()
        }
    }

    private fun showDialog(activity: Activity, flow: ActiveFlow): Dialog {
        // Only one managed dialog shows at a time. The previous one is dismissed before the new
        // one takes its place in showingDialog.
        showingDialog?.takeIf { it.isShowing }?.dismiss()
        val dialog: Dialog = when (flow.type) {
            // The text callback writes into the same record held in activeFlow, so a rebuilt
            // dialog receives the latest name and id.
            FlowType.REAL_NAME -> ComplianceDialog(
                activity,
                initialName = flow.name,
                initialId = flow.id,
                onInputChanged = { name, id ->
                    flow.name = name
                    flow.id = id
                },
                onCompleted = ::clearFlow
            )
            FlowType.ALERT -> createAlertDialog(activity, flow) // 重建恢复时使用 flow 中最新的数据
        }
        // Recorded before show, so onActivityDestroyed can dismiss it and the resume check can
        // tell whether it is still showing.
        showingDialog = dialog
        dialog.show()
        return dialog
    }

    /**
     * 按 [ActiveFlow] 中最新缓存的文案 / 回调构造一个新的 [ComplianceAlertDialog]
     */
    private fun createAlertDialog(activity: Activity, flow: ActiveFlow): ComplianceAlertDialog {
        // Example: isTimeUp true with onSwitchAccount set gives an exit button and a cancel
        // button. isTimeUp false gives only the ok button, because switchAccountString is null. Either button
        // runs its callback and then clearFlow.
        return ComplianceAlertDialog(
            activity,
            title = LangUtil.getFunnyString(activity, R.string.funny_compliance_health_tip_title),
            content = flow.content,
            actionString = if (flow.isTimeUp) {
                LangUtil.getFunnyString(activity, R.string.funny_compliance_alert_btn_exit)
            } else {
                LangUtil.getFunnyString(activity, R.string.funny_compliance_alert_btn_ok)
            },
            switchAccountString = if (flow.isTimeUp && flow.onSwitchAccount != null) {
                LangUtil.getFunnyString(activity, R.string.funny_compliance_btn_cancel)
            } else {
                null
            },
            onSwitchAccount = { dialog ->
                dialog.dismiss()
                flow.onSwitchAccount?.invoke()
                clearFlow()
            },
            onAction = { dialog ->
                dialog.dismiss()
                flow.onConfirm?.invoke()
                clearFlow()
            }
        )
    }

    private fun register(targetApplication: Application) {
        // The identity check makes repeated calls harmless. Moving to another Application
        // unregisters the single callbacks object first, so it is never registered twice.
        if (application === targetApplication) return
        application?.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        application = targetApplication
        targetApplication.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    private fun clearFlow() {
        activeFlow = null
        showingDialog = null
        pendingRestoreOwnerClassName = null
        // Recovery stops until the next show call registers again.
        application?.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        application = null
    }
}
