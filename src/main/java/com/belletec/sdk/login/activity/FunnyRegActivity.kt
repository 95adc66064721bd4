/*
 * Shows one screen that either registers a new account or resets a password, picked by an int
 * extra holding a FlowType ordinal. Callers launch it through the companion's start or
 * startForRetrievePassword, which put the success callback in a static field first. The activity
 * invokes and clears that callback once the view model reports success, or clears it on a final
 * destroy. Each text field pushes its edits into RegViewModel LiveData, and observers on the
 * countdown and enabled values drive the two buttons. Strings come from LangUtil, which wraps the
 * base context and calls a listener so visible text is redrawn on a language change.
 */
package com.belletec.sdk.login.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.belletec.sdk.core.enums.CodeAction
import com.belletec.sdk.core.model.login.LoginResultModel
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.core.utils.ToastUtil
import com.belletec.sdk.login.databinding.DialogRegBinding
import com.belletec.sdk.login.viewmodel.RegViewModel
import com.belletec.sdk.resource.R

class FunnyRegActivity : AppCompatActivity() {

    private lateinit var binding: DialogRegBinding
    /**
     * viewModels() scopes the model to this activity across configuration changes, so a running
     * countdown and typed values outlive a rotation.
     */
    private val viewModel: RegViewModel by viewModels()
    /**
     * Only a default; onCreate overwrites it from the intent before any UI is built.
     */
    private var flowType: FlowType = FlowType.REGISTER
    /**
     * runOnUiThread lets the listener fire from any thread. It is kept as a field because
     * onDestroy must pass the same instance to removeLanguageChangeListener.
     */
    private val languageChangeListener: (LangUtil.LanguageState) -> Unit = {
        runOnUiThread {
            refreshLocalizedText()
        }
    }

    companion object {
        private const val TAG = "FunnyRegActivity"
        private const val EXTRA_FLOW_TYPE = "flow_type"
        /**
         * Held in the companion so the callback survives activity recreation, which an intent
         * extra could not do with a lambda. It stays set until it is invoked or cleared.
         */
        private var registerSuccessCallback: ((LoginResultModel) -> Unit)? = null
        private var retrievePasswordSuccessCallback: ((String) -> Unit)? = null

        enum class FlowType {
            REGISTER,
            RETRIEVE_PASSWORD
        }

        /**
         * Any pending retrieve-password callback is cleared before the register callback is
         * stored. A null onSuccess just leaves nothing to invoke.
         */
        fun start(activity: Activity, onSuccess: ((LoginResultModel) -> Unit)? = null) {
            clearRetrievePasswordSuccessCallback()
            registerSuccessCallback = onSuccess
            val intent = Intent(activity, FunnyRegActivity::class.java)
            // The receiver turns this ordinal back into a constant with FlowType.values()[...], so
            // both sides rely on the same constant order.
            intent.putExtra(EXTRA_FLOW_TYPE, FlowType.REGISTER.ordinal)
            activity.startActivity(intent)
        }

        fun startForRetrievePassword(activity: Activity, onSuccess: ((String) -> Unit)? = null) {
            retrievePasswordSuccessCallback = onSuccess
            val intent = Intent(activity, FunnyRegActivity::class.java)
            intent.putExtra(EXTRA_FLOW_TYPE, FlowType.RETRIEVE_PASSWORD.ordinal)
            activity.startActivity(intent)
        }

        /**
         * One-shot: the callback runs, then the field is nulled, so a second call does nothing.
         */
        internal fun notifyRetrievePasswordSuccess(account: String) {
            retrievePasswordSuccessCallback?.invoke(account)
            retrievePasswordSuccessCallback = null
        }

        private fun clearRetrievePasswordSuccessCallback() {
            retrievePasswordSuccessCallback = null
        }

        /**
         * Same one-shot rule as the retrieve-password notifier: invoke, then drop.
         */
        internal fun notifyRegisterSuccess(result: LoginResultModel) {
            registerSuccessCallback?.invoke(result)
            registerSuccessCallback = null
        }

        private fun clearRegisterSuccessCallback() {
            registerSuccessCallback = null
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // The context is wrapped before super so every resource lookup in this activity resolves
        // in LangUtil's chosen language.
        super.attachBaseContext(LangUtil.wrapContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener is registered before binding exists, which is why refreshLocalizedText
        // checks isInitialized first.
        LangUtil.addLanguageChangeListener(languageChangeListener)
        // With no extra, the default ordinal 0 selects REGISTER.
        flowType = FlowType.values()[intent.getIntExtra(EXTRA_FLOW_TYPE, FlowType.REGISTER.ordinal)]
        binding = DialogRegBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyFlowTypeUi()
        // This runs after applyFlowTypeUi so the countdown observer has the last word on the
        // send-code button text.
        setupViewModel()
        setupInputListener()
        setupClickListener()
    }

    private fun refreshLocalizedText() {
        if (!::binding.isInitialized) return
        // While a countdown runs, for example at 42, the button shows "42s" and must keep it. The
        // label is restored only at 0, and a null value counts as 0.
        if ((viewModel.smsLeftSeconds.value ?: 0) <= 0) {
            binding.btnSendCode.text = LangUtil.getFunnyString(this, R.string.funny_login_btn_send_code)
        }
        applyFlowTypeUi()
    }

    private fun applyFlowTypeUi() {
        binding.etRegAccountField.hint = LangUtil.getFunnyString(this, R.string.funny_login_email_empty)
        binding.etRegPasswordField.hint = LangUtil.getFunnyString(this, R.string.funny_login_password_empty)
        binding.etRegCodeField.hint = LangUtil.getFunnyString(this, R.string.funny_login_verification_code_hint)

        // The hints are shared by both flows; only the title and the submit label depend on the
        // flow.
        when (flowType) {
            FlowType.REGISTER -> {
                binding.tvRegTitle.text = LangUtil.getFunnyString(this, R.string.funny_reg_title)
                binding.btnPwdReg.text = LangUtil.getFunnyString(this, R.string.funny_reg_login_btn)
            }
            FlowType.RETRIEVE_PASSWORD -> {
                binding.tvRegTitle.text = LangUtil.getFunnyString(this, R.string.funny_retrieve_pwd_title)
                binding.btnPwdReg.text = LangUtil.getFunnyString(this, R.string.funny_retrieve_pwd_btn)
            }
        }
    }

    private fun setupViewModel() {
        // The observer is bound to the activity lifecycle. A value of 5 shows "5s" in the disabled
        // colour with the button off; 0 or less restores the label and re-enables it.
        viewModel.smsLeftSeconds.observe(this) { seconds ->
            binding.btnSendCode.apply {
                if (seconds > 0) {
                    setTextColor(resources.getColor(R.color.funny_sdk_disabled_text))
                    text = "${seconds}s"
                    isEnabled = false
                } else {
                    setTextColor(resources.getColor(R.color.funny_action_font))
                    text = LangUtil.getFunnyString(this@FunnyRegActivity, R.string.funny_login_btn_send_code)
                    isEnabled = true
                }
            }
        }

        viewModel.isPwdRegButtonEnabled.observe(this) { enabled ->
            if (enabled) {
                // A null tint lets the background show its own colours. The disabled branch
                // overlays the grey tint list instead.
                binding.btnPwdReg.backgroundTintList = null
                binding.btnPwdReg.isEnabled = true
            } else {
                binding.btnPwdReg.isEnabled = false
                binding.btnPwdReg.backgroundTintList = ContextCompat.getColorStateList(
                    this,
                    R.color.funny_login_btn_disabled
                )
            }
        }
    }

    private fun setupClickListener() {
        binding.btnRegBack.setOnClickListener { finish() }

        binding.btnSendCode.setOnClickListener {
            val account = binding.etRegAccountField.text.toString()
            // Blank means empty or whitespace only, and the check reads the raw field text rather
            // than the view model.
            if (account.isBlank()) {
                ToastUtil.showToastShort(this, LangUtil.getFunnyString(this, R.string.funny_login_email_empty))
                binding.etRegAccountField.setTextWarning()
                return@setOnClickListener
            }

            // The button is disabled and relabelled at once so repeated taps cannot send again.
            // Later text and enabled state come from the smsLeftSeconds observer.
            binding.btnSendCode.isEnabled = false
            binding.btnSendCode.text = LangUtil.getFunnyString(this, R.string.funny_login_btn_sending)
            // Register asks for a signup code; retrieve asks for a change-password code.
            val codeAction = when (flowType) {
                FlowType.REGISTER -> CodeAction.SIGNUP
                FlowType.RETRIEVE_PASSWORD -> CodeAction.CHANGE_PASSWORD
            }
            viewModel.sendSms(this, codeAction)
        }

        binding.btnPwdReg.setOnClickListener {
            // The checks run in order: account, password, code. Only the first missing value gets
            // a warning and a toast before the handler returns.
            if (viewModel.account.value.isNullOrEmpty()) {
                binding.etRegAccountField.setTextWarning()
                ToastUtil.showToast(this, LangUtil.getFunnyString(this, R.string.funny_login_email_empty))
                return@setOnClickListener
            }
            if (viewModel.password.value.isNullOrEmpty()) {
                binding.etRegPasswordField.setTextWarning()
                ToastUtil.showToast(this, LangUtil.getFunnyString(this, R.string.funny_login_password_empty))
                return@setOnClickListener
            }
            if (viewModel.code.value.isNullOrEmpty()) {
                binding.etRegCodeField.setTextWarning()
                ToastUtil.showToast(this, LangUtil.getFunnyString(this, R.string.funny_login_code_empty))
                return@setOnClickListener
            }

            // Disabled for the length of the request. Both callbacks turn it back on whatever the
            // outcome, so a failure leaves the form usable.
            binding.btnPwdReg.isEnabled = false
            when (flowType) {
                FlowType.REGISTER -> {
                    viewModel.register(this) { result ->
                        if (result != null) {
                            notifyRegisterSuccess(result)
                            finish()
                        }
                        binding.btnPwdReg.isEnabled = true
                    }
                }
                FlowType.RETRIEVE_PASSWORD -> {
                    // The account is captured before the async call, so the callback reports the
                    // account that was submitted even if the field is edited meanwhile.
                    val account = viewModel.account.value.orEmpty()
                    viewModel.retrievePassword(this) { success ->
                        if (success) {
                            notifyRetrievePasswordSuccess(account)
                            finish()
                        }
                        binding.btnPwdReg.isEnabled = true
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // Unregisters the exact lambda added in onCreate.
        LangUtil.removeLanguageChangeListener(languageChangeListener)
        // Callbacks survive configuration changes; drop them only when the flow really ends
        if (flowType == FlowType.RETRIEVE_PASSWORD && !isChangingConfigurations) {
            clearRetrievePasswordSuccessCallback()
        }
        if (flowType == FlowType.REGISTER && !isChangingConfigurations) {
            clearRegisterSuccessCallback()
        }
        super.onDestroy()
    }

    private fun setupInputListener() {
        // Each listener copies the whole field text into its LiveData after every edit. The submit
        // handler validates these view-model values, not the views.
        binding.etRegAccountField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                viewModel.account.value = s.toString()
            }
        })

        binding.etRegPasswordField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                viewModel.password.value = s.toString()
            }
        })

        binding.etRegCodeField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                viewModel.code.value = s.toString()
            }
        })
    }
}
