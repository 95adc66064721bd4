/*
 * Chooses how compliance UI is shown. It resolves the shared open mode through
 * ComplianceOpenModeSelector, then launches ComplianceActivity or shows a dialog through
 * ComplianceDialogRecoveryManager. Dialog mode needs an Activity, so any other context falls back
 * to the activity path. For time-up alerts, it exposes the optional isRestrictionSessionActive
 * hook to the dialog layer as a lazy check. dismissActiveAlert clears both paths.
 */
package com.belletec.sdk.compliance

import android.app.Activity
import android.content.Context
import com.belletec.sdk.compliance.activity.ComplianceActivity
import com.belletec.sdk.compliance.dialog.ComplianceDialogRecoveryManager
import com.belletec.sdk.core.compliance.ComplianceOpenMode
import com.belletec.sdk.core.compliance.ComplianceOpenModeSelector
import com.belletec.sdk.core.utils.Logger

/**
 * UI 打开方式:
 * ACTIVITY → 启动 ComplianceActivity
 * DIALOG   → 直接在 Host Activity 上弹窗；context 不是 Activity 时回退到 Activity 模式
 */
object ComplianceUiManager {

    private const val TAG = "ComplianceUiManager"

    /**
     * Set from inside the module. It reports whether the play-time restriction session is still
     * live, and is read only when a time-up dialog asks.
     */
    internal var isRestrictionSessionActive: (() -> Boolean)? = null

    var openMode: ComplianceOpenMode
        get() = ComplianceOpenModeSelector.openMode
        set(value) {
            ComplianceOpenModeSelector.openMode = value
        }

    fun start(context: Context) {
        // The resolved mode decides the path, not the stored openMode directly.
        when (ComplianceOpenModeSelector.resolve(openMode)) {
            ComplianceOpenMode.ACTIVITY -> ComplianceActivity.start(context)

            ComplianceOpenMode.DIALOG -> {
                val activity = context as? Activity
                if (activity == null) {
                    Logger.logWarn(
                        "$TAG=>start - context is not Activity, fallback to Activity mode"
                    )
                    ComplianceActivity.start(context)
                } else {
                    ComplianceDialogRecoveryManager.showRealName(activity)
                }
            }
        }
    }

    fun startAlert(
        context: Context,
        isTimeUp: Boolean,
        content: String,
        onSwitchAccount: (() -> Unit)? = null,
        onConfirm: () -> Unit
    ) {
        // Switching accounts is offered only on time-up alerts. For example, isTimeUp=false with a
        // callback supplied still passes null to both paths.
        val switchAccountCallback = if (isTimeUp) onSwitchAccount else null
        when (ComplianceOpenModeSelector.resolve(openMode)) {
            ComplianceOpenMode.ACTIVITY -> ComplianceActivity.startAlert(
                context = context,
                isTimeUp = isTimeUp,
                content = content,
                onSwitchAccount = switchAccountCallback,
                onConfirm = onConfirm
            )

            ComplianceOpenMode.DIALOG -> {
                val activity = context as? Activity
                if (activity == null) {
                    Logger.logWarn(
                        "$TAG=>startAlert - context is not Activity, fallback to Activity mode"
                    )
                    ComplianceActivity.startAlert(
                        context = context,
                        isTimeUp = isTimeUp,
                        content = content,
                        onSwitchAccount = switchAccountCallback,
                        onConfirm = onConfirm
                    )
                } else {
                    // The session check is passed as a lambda, so it is evaluated whenever the
                    // dialog layer calls it rather than when the alert opens. Non-time-up alerts
                    // pass null.
                    ComplianceDialogRecoveryManager.showAlert(
                        activity = activity,
                        isTimeUp = isTimeUp,
                        content = content,
                        onSwitchAccount = switchAccountCallback,
                        onConfirm = onConfirm,
                        // 未设置会话状态时视为会话仍有效
                        isSessionActive = if (isTimeUp) {
                            { isRestrictionSessionActive?.invoke() ?: true }
                        } else {
                            null
                        }
                    )
                }
            }
        }
    }

    /**
     * Either path may have shown the current alert, so both are told to dismiss.
     */
    fun dismissActiveAlert() {
        ComplianceDialogRecoveryManager.dismissActiveAlert()
        ComplianceActivity.dismissActiveAlert()
    }
}
