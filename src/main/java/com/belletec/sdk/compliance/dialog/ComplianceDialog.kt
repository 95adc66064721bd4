/*
 * Shows a full-screen, non-cancelable dialog that collects a real name and an ID number for
 * identity verification. Each text change is pushed into a per-dialog ComplianceViewModel and
 * passed to the caller through onInputChanged. The dialog observes the view model's LiveData to
 * drive the loading spinner, the confirm button state and the field error states. Button clicks
 * hand the dialog itself, as a ComplianceHost, to the view model. The view model can then show
 * toasts or close the dialog through it, and closing fires onCompleted at most once.
 */
package com.belletec.sdk.compliance.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.Window
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.belletec.sdk.compliance.ComplianceHost
import com.belletec.sdk.compliance.databinding.ActivityComplianceBinding
import com.belletec.sdk.compliance.viewmodel.ComplianceViewModel
import com.belletec.sdk.core.login.LoginAnalysisReportManager
import com.belletec.sdk.core.ui.LoadingDialog
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.core.utils.ToastUtil
import com.belletec.sdk.resource.R

/**
 * Compliance（实名信息）弹窗实现，基于全屏 [Dialog] 的实名认证弹窗。
 *
 * 功能：
 * 1. 收集用户的真实姓名与身份证号信息（实名认证）。
 * 2. 提供确认（实名）与取消两个操作按钮。
 * 3. 支持输入回调（[onInputChanged]）与完成回调（[onCompleted]）
 *
 * 通过观察 [ComplianceViewModel] 的 LiveData 状态（loading / 按钮可用性 / 输入错误）驱动 UI。
 */
class ComplianceDialog(
    private val activity: Activity,
    private val initialName: String = "",
    private val initialId: String = "",
    private val onInputChanged: (name: String, id: String) -> Unit = { _, _ -> },
    private val onCompleted: () -> Unit = {}
) : Dialog(activity, R.style.FunnyComplianceDialogFullscreen), ComplianceHost {

    // region Properties
    private var isCompleted = false
    // Assigned in onCreate before any observer or listener is registered, because every observer
    // reads it.
    private lateinit var binding: ActivityComplianceBinding
    // Created with the dialog rather than bound to a lifecycle owner, so its LiveData is observed
    // with observeForever and the observers must be removed by hand in dismiss.
    private val viewModel = ComplianceViewModel()
    private var loadingDialog: LoadingDialog? = null
    // endregion

    // region Dialog / Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = ActivityComplianceBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Returning true for KEYCODE_BACK consumes both the down and up events, so with the two
        // calls above only the buttons can close the dialog.
        setOnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
        // The observers and text watchers are registered before restoreInput. Because of that
        // order, its setText calls fire the watchers: the name field fires first with an empty ID,
        // giving onInputChanged(initialName, ""), and the ID field then gives
        // onInputChanged(initialName, initialId).
        setupObservers()
        setupInputListener()
        setClickListener()
        restoreInput()
        LoginAnalysisReportManager.reportPageShow(viewModel.pageName)
    }

    override fun onStart() {
        super.onStart()
        // Runs in onStart, where the window exists, to stretch the dialog to the whole screen over
        // a transparent background.
        window?.apply {
            // 透明背景，全屏显示
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(MATCH_PARENT, MATCH_PARENT)
        }
    }

    override fun dismiss() {
        // 移除 LiveData 观察
        viewModel.loadingState.removeObserver(loadingObserver)
        viewModel.isAuthButtonEnabled.removeObserver(authButtonObserver)
        viewModel.idInputWarningFlag.removeObserver(idWarningObserver)
        viewModel.nameInputWarningFlag.removeObserver(nameWarningObserver)
        loadingDialog?.dismiss()
        loadingDialog = null
        super.dismiss()
    }
    // endregion

    // region Observers

    /**
     * 监听加载状态，显示/隐藏 Loading 弹窗。
     */
    private val loadingObserver = Observer<Boolean> { isLoading ->
        if (isLoading) {
            // Repeated true values must not stack a second spinner. If getLoadingDialog returns
            // null, the field stays null and the next true tries again.
            if (loadingDialog != null) return@Observer
            loadingDialog = LoadingDialog.getLoadingDialog(activity)?.also { it.show() }
        } else {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }

    /**
     * 监听确认按钮的启用状态。
     *
     * - 启用：恢复默认样式
     * - 禁用：应用禁用态背景色
     */
    private val authButtonObserver = Observer<Boolean> { isEnabled ->
        binding.btnComplianceConfirm.apply {
            setEnabled(isEnabled)
            if (!isEnabled) {
                // Setting the tint to null on the enabled branch drops this disabled tint and
                // returns to the button's default style.
                backgroundTintList =
                    ContextCompat.getColorStateList(activity, R.color.funny_login_btn_disabled)
            } else {
                backgroundTintList = null
            }
        }
    }

    /**
     * 监听身份证号输入错误。
     *
     * 触发后：
     * 1. 让 EditText 显示错误态
     * 2. Toast 中提示：身份证号输入错误
     */
    private val idWarningObserver = Observer<Boolean> {
        // The Boolean value is ignored, so every emission marks the field, whether it is true or
        // false. That includes a value the LiveData already holds when the observer is registered.
        binding.etIdField.setTextWarning()
        showToast(LangUtil.getFunnyString(activity, R.string.funny_compliance_wrong_id))
    }

    /**
     * 监听真实姓名输入错误。
     *
     * 触发后：
     * 1. Toast 中提示：真实姓名错误
     * 2. 让 EditText 显示错误态
     */
    private val nameWarningObserver = Observer<Boolean> {
        showToast(LangUtil.getFunnyString(activity, R.string.funny_compliance_wrong_name))
        binding.etNameField.setTextWarning()
    }
    // endregion

    // region Setup
    /**
     * 订阅 ViewModel 的 LiveData 状态。
     */
    private fun setupObservers() {
        viewModel.loadingState.observeForever(loadingObserver)
        viewModel.isAuthButtonEnabled.observeForever(authButtonObserver)
        viewModel.idInputWarningFlag.observeForever(idWarningObserver)
        viewModel.nameInputWarningFlag.observeForever(nameWarningObserver)
    }

    /**
     * 监听输入框的文本变化。
     */
    private fun setupInputListener() {
        binding.etIdField.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val inputId = s?.toString() ?: ""
                // The other field is read as well, so the callback always receives both current
                // values, not only the one that changed.
                val inputName = binding.etNameField.text?.toString() ?: ""
                // 同步到 ViewModel
                viewModel.id.value = inputId
                // 回调给调用方
                onInputChanged.invoke(inputName, inputId)
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        binding.etNameField.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val inputName = s?.toString() ?: ""
                val inputId = binding.etIdField.text?.toString() ?: ""
                // 同步到 ViewModel
                viewModel.name.value = inputName
                // 回调给调用方
                onInputChanged.invoke(inputName, inputId)
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * 设置按钮点击事件。
     */
    private fun setClickListener() {
        binding.btnComplianceConfirm.setOnClickListener {
            // The dialog is passed as ComplianceHost so the view model can call back showToast,
            // closeCompliance and complianceActivity.
            viewModel.confirmCompliance(this@ComplianceDialog)
        }
        binding.btnComplianceCancel.setOnClickListener {
            viewModel.cancelCompliance(this@ComplianceDialog)
        }
    }

    /**
     * 把外部传入的初始姓名/身份证号回填到 UI 与 ViewModel。
     */
    private fun restoreInput() {
        binding.etNameField.setText(initialName)
        binding.etIdField.setText(initialId)
        viewModel.name.value = initialName
        viewModel.id.value = initialId
    }
    // endregion

    // region ComplianceHost
    override val complianceActivity: Activity
        get() = activity

    override fun showToast(msg: String) {
        // Posted through runOnUiThread so the view model may call showToast from a background
        // thread.
        activity.runOnUiThread { ToastUtil.showToastShort(activity, msg) }
    }

    override fun closeCompliance() {
        completeAndDismiss()
    }
    // endregion

    // region Internal
    /**
     * 完成实名验证并关闭弹窗
     *
     * - 保证 [onCompleted] 只触发一次
     * - 同时 dismiss 弹窗。
     */
    private fun completeAndDismiss() {
        // The flag makes onCompleted run once even if closeCompliance is called repeatedly, while
        // dismiss still runs on every call.
        if (!isCompleted) {
            isCompleted = true
            onCompleted.invoke()
        }
        dismiss()
    }
    // endregion
}
