/*
 * Shows the login-limit prompt as a non-cancelable dialog whose two buttons forward to the click
 * listener. start builds the dialog, calls setupContent, then show. Only the switch-account button
 * closes it, running onCompleted at most once. start never passes onCompleted, so dialogs built
 * there use the empty default.
 */
package com.belletec.sdk.core.ui.dialog

import android.app.Activity
import com.belletec.sdk.core.databinding.DialogLoginLimitBinding
import com.belletec.sdk.core.ui.BaseDialog
import com.belletec.sdk.core.ui.FunnyLoginLimitDialog
import com.belletec.sdk.core.utils.UIUtil
import com.belletec.sdk.resource.R

/**
 * 登录拦截页的 Dialog 形态。
 *
 * 定位：
 * - 仅负责登录拦截页 UI 展示
 */
class FunnyLoginLimitWindowDialog(
    private val activity: Activity,
    private val msg: String,
    private val listener: FunnyLoginLimitDialog.IOnClickListener,
    private val onCompleted: () -> Unit = {}
) : BaseDialog(activity, R.style.FunnyDialogActivityTheme) {

    private lateinit var binding: DialogLoginLimitBinding
    // Guards onCompleted so that repeated switch taps before dismissal fire it only once.
    private var isCompleted = false

    /**
     * 初始化 Dialog 内容。
     */
    internal fun setupContent() {
        binding = DialogLoginLimitBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setCanceledOnTouchOutside(false)
        // With back and outside touches disabled, the switch-account button is the only way out;
        // the customer button leaves the dialog open.
        setCancelable(false)
        UIUtil.setGlobalDlgWindowFeature(window)
        binding.btnLimitCustomer.setOnClickListener {
            listener.onCustomer()
        }
        binding.btnLimitSwitch.setOnClickListener {
            listener.onSwitchAccount()
            completeAndDismiss()
        }
        binding.tvLimitSummary.text = msg
    }

    /**
     * 触发一次完成回调并关闭 Dialog，仅在用户点击切换账号时执行。
     */
    private fun completeAndDismiss() {
        if (isCompleted.not()) {
            isCompleted = true
            onCompleted()
        }
        dismiss()
    }

    companion object {
        const val TAG = "FunnyLoginLimitWindowDialog"

        /**
         * 静态方法，创建并显示登录拦截页 Dialog。
         *
         * @param activity 当前页面上下文
         * @param msg 提示文案
         * @param listener 点击事件回调
         */
        fun start(
            activity: Activity,
            msg: String,
            listener: FunnyLoginLimitDialog.IOnClickListener
        ): FunnyLoginLimitWindowDialog {
            val dialog = FunnyLoginLimitWindowDialog(activity, msg, listener)
            // Must run before show, because it inflates the binding that the click handlers and
            // summary text rely on.
            dialog.setupContent()
            dialog.show()
            return dialog
        }
    }
}
