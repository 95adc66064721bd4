/*
 * Shows a real-name check as either a full-page form or a blocking alert dialog, picked in
 * onCreate by a boolean Intent extra. In form mode, text watchers copy both fields into
 * ComplianceViewModel. LiveData observers then drive the loading dialog, the confirm button state
 * and the warning toasts, and the buttons hand work back to the ViewModel. In alert mode,
 * startAlert keeps the callbacks in companion fields and passes only flags and text as extras;
 * onCreate shows a ComplianceAlertDialog, and any button press runs a callback and finishes.
 * dismissActiveAlert reaches the live alert instance through a weak reference, and onCaptureState
 * and onRestoreState carry mode, field text and dialog visibility in a Bundle.
 */
package com.belletec.sdk.compliance.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.belletec.sdk.compliance.ComplianceHost
import com.belletec.sdk.compliance.databinding.ActivityComplianceBinding
import com.belletec.sdk.compliance.dialog.ComplianceAlertDialog
import com.belletec.sdk.compliance.viewmodel.ComplianceViewModel
import com.belletec.sdk.core.interfaces.ISdkActivityStateProvider
import com.belletec.sdk.core.login.LoginAnalysisReportManager
import com.belletec.sdk.core.ui.LoadingDialog
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.core.utils.ToastUtil
import com.belletec.sdk.resource.R
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.UUID

/**
 * 实名认证 Activity
 *
 * 业务逻辑委托给 ComplianceViewModel。
 * 也支持通过 [startAlert] 以弹窗模式拉起。
 */
class ComplianceActivity : AppCompatActivity(), ISdkActivityStateProvider , ComplianceHost {

    /**
     * Scoped to this activity through viewModels(), so the same ViewModel and its LiveData outlive
     * configuration changes.
     */
    private val viewModel: ComplianceViewModel by viewModels()

    override val complianceActivity: Activity
        get() = this

    private var loadingDialog: LoadingDialog? = null
    /**
     * Keyed by a random UUID string per alert; only alert mode adds entries, and
     * closePresentDialog empties it.
     */
    private val dialogMap = HashMap<String, Dialog>()
    /**
     * Assigned only in form mode, so every use outside that branch checks isInitialized first.
     */
    private lateinit var binding: ActivityComplianceBinding

    /**
     * Always records the mode. Form mode also saves both field texts, with null text stored as "".
     * Alert mode saves whether any tracked dialog is showing.
     */
    override fun onCaptureState(outState: Bundle) {
        val isAlert = intent.getBooleanExtra(KEY_IS_ALERT, false)
        outState.putBoolean(STATE_IS_ALERT_MODE, isAlert)
        if (!isAlert && ::binding.isInitialized) {
            outState.putString(STATE_ID_TEXT, binding.etIdField.text?.toString() ?: "")
            outState.putString(STATE_NAME_TEXT, binding.etNameField.text?.toString() ?: "")
        } else if (isAlert) {
           // any() on an empty map gives false, so an alert whose dialog was already closed saves
           // false.
           outState.putBoolean(STATE_ALERT_DIALOG_SHOWING , dialogMap.values.any { dialog -> dialog.isShowing })
        }
    }

    /**
     * setText fires the text watchers added in setupInputListener, so restoring the fields also
     * refills viewModel.id and viewModel.name.
     */
    override fun onRestoreState(state: Bundle) {
        val isAlert = state.getBoolean(STATE_IS_ALERT_MODE, false)
        if (!isAlert && ::binding.isInitialized) {
            binding.etIdField.setText(state.getString(STATE_ID_TEXT, ""))
            binding.etNameField.setText(state.getString(STATE_NAME_TEXT, ""))
        }
    }


    override fun closeCompliance() =  this.finish()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The mode comes only from the launching Intent; start() sets no extras, so it always
        // opens the form.
        val isAlert = intent.getBooleanExtra(KEY_IS_ALERT, false)
        if (isAlert) {
            val content = intent.getStringExtra(KEY_ALERT_CONTENT)
            val isTimeUp  = intent.getBooleanExtra(KEY_IS_ALERT_TIME_UP, false)
            val hasSwitchAccount = intent.getBooleanExtra(KEY_IS_ALERT_SWITCH_ACCOUNT, false)
            val dialogId = UUID.randomUUID()
            // A weak reference lets dismissActiveAlert find this instance without the companion
            // keeping a destroyed activity alive.
            alertInstance = WeakReference(this)
            // Swallows back presses, so only the dialog buttons can close an alert.
            onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // 拦截返回键，不做处理
                }
            })
            // The callbacks are read from the companion fields at creation time; the
            // switch-account one is passed only when the launch extra says one was supplied.
            showAlert(
                dialogId.toString(),
                content.toString(),
                isTimeUp,
                onAlertConfirm,
                if (hasSwitchAccount) onAlertSwitchAccount else null
            )

        } else {
            this.binding = ActivityComplianceBinding.inflate(layoutInflater)
            setContentView(binding.root)
            // 阻止返回按键的系统行为
            onBackPressedDispatcher.addCallback(this@ComplianceActivity, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // 拦截返回键，不做处理
                }
            })

            // Page-show reporting uses the ViewModel's page name and runs once per form creation.
            LoginAnalysisReportManager.reportPageShow(viewModel.pageName)
            this.setupInputListener()
            this.setupViewModel()
            // A saved Bundle in the Intent is applied only after the listeners and observers
            // exist, so restored text reaches the ViewModel.
            this.intent.getBundleExtra("com.belletec.sdk.extra.RESTORED_STATE")?.let { bundle ->
                if (!bundle.isEmpty && ::binding.isInitialized) {
                    onRestoreState(bundle)
                }
            }
            this.setClickListener()
        }

    }

    private fun setupViewModel(){

        viewModel.loadingState.observe(this, Observer { isLoading ->
            if (isLoading) {
                // Guards against a second dialog when true arrives twice in a row; false dismisses
                // it and nulls the field, so the next true creates a fresh one.
                if (this.loadingDialog != null) return@Observer
                this.loadingDialog = LoadingDialog.getLoadingDialog(this)
                this.loadingDialog?.show()
            } else {
                this.loadingDialog?.dismiss()
                this.loadingDialog = null
            }
        })
        //实名确认按钮状态控制
        this.viewModel.isAuthButtonEnabled.observe(this@ComplianceActivity, Observer { isEnable ->
            binding.btnComplianceConfirm.let { button ->
                button.isEnabled = isEnable
                // Enabled buttons drop the tint to show their own background; disabled ones get
                // the disabled colour list as tint.
                if (isEnable) {
                    // 启用状态：移除tint，显示原始背景
                    button.backgroundTintList = null
                } else {
                    // 禁用状态：设置禁用色 tint
                    val disabledColor = ContextCompat.getColorStateList(
                        this@ComplianceActivity,
                        R.color.funny_login_btn_disabled
                    )
                    button.backgroundTintList = disabledColor
                }
            }
        })
        // The emitted value is ignored: every emission marks the ID field and shows the wrong-ID
        // toast.
        this.viewModel.idInputWarningFlag.observe(this , Observer {_ ->
            this.binding.etIdField.setTextWarning()
            this.showToast(LangUtil.getFunnyString(
                this@ComplianceActivity,
                R.string.funny_compliance_wrong_id
            ))
        })
        this.viewModel.nameInputWarningFlag.observe(this, Observer { _ ->
            this.showToast(LangUtil.getFunnyString(
                this@ComplianceActivity,
                R.string.funny_compliance_wrong_name
            ))
            this.binding.etNameField.setTextWarning()
        })
    }

    /**
     * After each edit, the whole field text is written to the ViewModel, which keeps its input
     * values in step with the screen.
     */
    private fun setupInputListener(){

        this.binding.etIdField.addTextChangedListener(object: TextWatcher{

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                viewModel.id.value = s.toString()
            }

        })
        this.binding.etNameField.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
                
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

            }
            override fun afterTextChanged(s: Editable?) {
                viewModel.name.value = s.toString()
            }

        })

    }


    /**
     * Both buttons pass this activity to the ViewModel, which uses it through ComplianceHost to
     * close the page or show toasts.
     */
    private fun setClickListener(){
        this.binding.btnComplianceConfirm.setOnClickListener {
            this.viewModel.confirmCompliance(this)
        }

        this.binding.btnComplianceCancel.setOnClickListener {
            this.viewModel.cancelCompliance(this)
        }

    }

    private fun showAlert(
        key:String,
        content: String,
        isTimeUp: Boolean,
        onConfirm: (() -> Unit)?,
        onSwitchAccount: (() -> Unit)? = null
    ) {
        // Closing earlier dialogs first keeps at most one alert tracked in dialogMap.
        closePresentDialog()
        val title = LangUtil.getFunnyString(this@ComplianceActivity ,R.string.funny_compliance_health_tip_title)
        // For example, isTimeUp true labels the confirm button with the exit string, and false
        // labels it with the OK string.
        val confirmText = if (isTimeUp) {
            LangUtil.getFunnyString(this@ComplianceActivity ,R.string.funny_compliance_alert_btn_exit)
        } else {
            LangUtil.getFunnyString(this@ComplianceActivity ,R.string.funny_compliance_alert_btn_ok)
        }

        // A cancel label is built only when time is up and a switch-account callback exists; in
        // every other case cancelText is null.
        val cancelText = if (isTimeUp && onSwitchAccount != null) {
            LangUtil.getFunnyString(this@ComplianceActivity ,R.string.funny_compliance_btn_cancel)
        } else {
            null
        }


        // Both handlers dismiss the dialog, run their optional callback, then finish the activity,
        // so one tap always ends an alert instance.
        val dialog = ComplianceAlertDialog(
            activity = this,
            title = title,
            content = content,
            actionString = confirmText,
            switchAccountString = cancelText,
            onSwitchAccount =  { it.dismiss(); onSwitchAccount?.invoke(); this.finish() },
            onAction = { it.dismiss(); onConfirm?.invoke(); this.finish() },
        )
        dialog.show()
        dialogMap[key] = dialog
    }

    /**
     * Internal so the companion can call it. Exceptions while dismissing are logged and swallowed,
     * so the caller can still finish the activity.
     */
    internal fun closePresentDialog(){
        try {
            if (dialogMap.isEmpty()) return
            dialogMap.forEach { (_ , dialog) ->
                if (dialog.isShowing) dialog.dismiss()
            }
            dialogMap.clear()
        }catch (e: Exception){
            Logger.logWarn("closePresentDialog error. ex:${e.message}" , TAG)
        }

    }

    /**
     * Clears the static reference only if it still points to this instance, so destroying an older
     * instance does not forget a newer alert.
     */
    override fun onDestroy() {
        if (alertInstance?.get() === this) {
            alertInstance = null
        }
        closePresentDialog()
        loadingDialog?.dismiss()
        loadingDialog = null
        super.onDestroy()
    }

    /**
     * Posts to the UI thread, so callers may invoke it from any thread.
     */
    override fun showToast(msg: String) {
       this.runOnUiThread {
           ToastUtil.showToastShort(this , msg)
       }
    }


    companion object {

        private var alertInstance: WeakReference<ComplianceActivity>? = null

        /**
         * These hold the latest startAlert callbacks, and each new call overwrites them.
         */
        private var onAlertConfirm: (() -> Unit)? = null

        private var onAlertSwitchAccount: (() -> Unit)? = null

        /**
         * 如果当前有活跃的 Alert 弹窗，则主动关闭它。
         * 只关闭 Alert 模式实例，不影响手动拉起的实名页面。
         */
        fun dismissActiveAlert() {
            // The reference is cleared before posting, so a second call finds nothing and returns
            // at once.
            val activity = alertInstance?.get() ?: return
            alertInstance = null
            runOnMain {
                // The posted block may run later, after the activity has started finishing, so it
                // closes dialogs and finishes only while the activity is still alive.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    activity.closePresentDialog()
                    activity.finish()
                }
            }
        }

        private fun runOnMain(block: () -> Unit) {
            // Runs the block inline on the main thread and otherwise posts it to the main looper.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                block()
            } else {
                Handler(Looper.getMainLooper()).post(block)
            }
        }

        private const val KEY_IS_ALERT = "is_alert"

        private const val KEY_IS_ALERT_TIME_UP = "is_alert_time_up"

        private const val KEY_IS_ALERT_SWITCH_ACCOUNT = "is_alert_switch_account"

        private const val KEY_ALERT_CONTENT = "alert_content"

        private const val TAG = "ComplianceActivity"

        private  const val STATE_ALERT_DIALOG_SHOWING = "alert_dialog_showing"


        private  const val STATE_IS_ALERT_MODE = "is_alert_mode"
        private const val STATE_ID_TEXT = "id_text"
        private const val STATE_NAME_TEXT = "name_text"

        /**
         * 启动实名页面（手动拉起模式）
         */
        fun start(context: Context) {
            val intent = Intent(context, ComplianceActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * 以对话弹窗模式启动。
         *
         * @param context Context
         * @param content 弹窗正文内容
         * @param isTimeUp true=时间已用完
         * @param onConfirm 点击确认按钮后的回调
         * @param onSwitchAccount 点击取消（切换账号）按钮后的回调（可传 null，此时不显示该按钮）
         */
        fun startAlert(context: Context, isTimeUp: Boolean, content: String, onConfirm: () -> Unit, onSwitchAccount: (() -> Unit)? = null) {
            // Lambdas cannot travel in an Intent, so only flags and text go into extras while the
            // callbacks are kept in companion fields before startActivity.
            val intent = Intent(context, ComplianceActivity::class.java).apply {
                putExtra(KEY_IS_ALERT, true)
                putExtra(KEY_IS_ALERT_TIME_UP, isTimeUp)
                // Records only whether a switch-account callback exists, which decides whether
                // onCreate passes it to showAlert.
                putExtra(KEY_IS_ALERT_SWITCH_ACCOUNT, onSwitchAccount != null)
                putExtra(KEY_ALERT_CONTENT, content)
            }
            onAlertConfirm = onConfirm
            onAlertSwitchAccount = onSwitchAccount
            context.startActivity(intent)
        }
    }

}
