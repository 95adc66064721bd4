/*
 * Runs the SDK login screen, either a mainland layout with phone-code and account-password panels
 * plus third-party options, or an oversea layout handed over to OverseaLoginViewController. The
 * static starters register one pending callback in the companion and put its id in the intent; the
 * activity hands the matching callback to LoginViewModel, which does the SMS, login, third-party
 * auth and exit work while the activity observes its LiveData to drive the views. An action that
 * needs agreement consent records itself in showingDialog, so onCaptureState and onRestoreState
 * can save it and replay it. onResume hides the panels while one-click phone auth is being
 * restored.
 */
package com.belletec.sdk.login.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import com.belletec.sdk.core.callback.ILoginCallback
import com.belletec.sdk.core.enums.AuthCategory
import com.belletec.sdk.core.interfaces.ISdkActivityStateProvider
import com.belletec.sdk.core.interfaces.PhoneAuthRecoveryHost
import com.belletec.sdk.core.login.LoginAnalysisReportManager
import com.belletec.sdk.core.manager.AppConfigManager
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.manager.login.AccountManager
import com.belletec.sdk.core.manager.login.LoginCoreManager
import com.belletec.sdk.core.manager.login.PhoneAuthDelegateManager
import com.belletec.sdk.core.model.login.OAuth2Token
import com.belletec.sdk.core.model.login.UserProfile
import com.belletec.sdk.core.ui.LoadingDialog
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.core.utils.ToastUtil
import com.belletec.sdk.core.utils.gone
import com.belletec.sdk.core.utils.visible
import com.belletec.sdk.login.LoginAgreementPolicy
import com.belletec.sdk.login.LoginViewHost
import com.belletec.sdk.login.agreement.LoginAgreementConfirmationPolicy
import com.belletec.sdk.login.databinding.ActivityFunnyLoginBinding
import com.belletec.sdk.login.databinding.ActivityFunnyOverseaLoginBinding
import com.belletec.sdk.login.dialog.FunnyAgreementAlertDialog
import com.belletec.sdk.login.dialog.FunnyMiniGameSyncDialog
import com.belletec.sdk.login.style.FunnyAgreementSpan
import com.belletec.sdk.login.thirdparty.WeChatAuth
import com.belletec.sdk.login.thirdparty.model.LoginOption
import com.belletec.sdk.login.thirdparty.view.LoginOptionView
import com.belletec.sdk.login.ui.InvitationCodeViewController
import com.belletec.sdk.login.ui.LoginAgreementBottomSpacing
import com.belletec.sdk.login.ui.oversea.OverseaLoginViewController
import com.belletec.sdk.login.utils.MockHelper
import com.belletec.sdk.login.utils.OpenLinkUtil
import com.belletec.sdk.login.viewmodel.LoginViewModel
import com.belletec.sdk.login.viewmodel.LoginViewModel.ResultType
import com.belletec.sdk.resource.R
import org.json.JSONObject
import java.util.HashMap
import java.util.SortedMap
import java.util.UUID

/**
 * Acts as its own click listener for LoginOptionView children and as the host interfaces that let
 * phone-auth restore, state capture and the oversea controller reach the activity, its view model
 * store and its lifecycle.
 */
class FunnyLoginActivity :
    AppCompatActivity(),
    View.OnClickListener,
    ISdkActivityStateProvider,
    PhoneAuthRecoveryHost,
    LoginViewHost {

    /**
     * Tells which action was blocked by the agreement dialog. Its ordinal is written to the
     * saved-state bundle, so reordering the constants changes what an already saved bundle
     * restores.
     */
    enum class AgreementDialogType {
        NONE,
        BELLETEC_LOGIN,
        THIRD_PARTY_LOGIN,
        SEND_LOGIN_CODE,
    }

    /**
     * Set just before an action checks the agreement and reset to NONE once the action goes ahead,
     * so a non-NONE value means that action's consent dialog is still up.
     */
    private var showingDialog = AgreementDialogType.NONE
    /**
     * Auth category of the third-party option waiting behind the agreement dialog. It is saved
     * with showingDialog so a restore can re-click the same option.
     */
    private var progressingThirdPartyLogin: Int = AuthCategory.UNKNOWN.key
    /**
     * When true, a PHONE_LOGIN option no longer starts one-click phone auth by itself, unless auth
     * is already in progress, and onResume skips the auth-page restore.
     */
    private var skipPhoneAuth = false

    /**
     * Stays null on the oversea path, which is why onResume, onNewIntent, refreshLocalizedText and
     * the state hooks return early when it is missing.
     */
    private var binding: ActivityFunnyLoginBinding? = null

    internal val viewModel by viewModels<LoginViewModel>()
    private var loadingDialog: LoadingDialog? = null
    private var phoneAuthInProgress = false
    /**
     * Guards sendLoginSms against opening a second agreement dialog while one for sending the code
     * is already shown.
     */
    private var isSendSmsAgreementPending = false
    private var regDebugCount = 0
    private var retrievePwdDebugCount = 0
    private var invitationCodeController: InvitationCodeViewController? = null
    private var overseaBinding: ActivityFunnyOverseaLoginBinding? = null
    private var overseaController: OverseaLoginViewController? = null
    /**
     * The language callback may arrive off the main thread, so text refresh is posted to the UI
     * thread. The same instance is removed in onDestroy.
     */
    private val languageChangeListener: (LangUtil.LanguageState) -> Unit = {
        runOnUiThread {
            refreshLocalizedText()
        }
    }

    override fun getHostActivity(): Activity = this

    override val viewModelStoreOwner: ViewModelStoreOwner
        get() = this

    override val lifecycleOwner: LifecycleOwner
        get() = this

    override fun closeLogin() {
        finish()
    }

    /**
     * Returns early for the oversea layout. A restored WeChat mini-game sync dialog takes
     * priority; otherwise the panels are hidden only while the phone auth page is restoring and
     * skipPhoneAuth is false.
     */
    override fun onResume() {
        super.onResume()
        if (binding == null) return
        if (PhoneAuthDelegateManager.restorePendingWeChatMiniGameSyncDialog(
                this
            )
        ) {
            hideLoginPanelsForPhoneAuthRestore()
            return
        }
        if (skipPhoneAuth || !PhoneAuthDelegateManager.isRestoringAuthPage()) {
            return
        }
        hideLoginPanelsForPhoneAuthRestore()
    }

    /**
     * Keeps the local flag and the view model in step and hides both the code panel and the
     * password panel, so only the restored auth flow is visible.
     */
    private fun hideLoginPanelsForPhoneAuthRestore() {
        phoneAuthInProgress = true
        viewModel.updateIsPhoneAuthInProgress(true)
        viewModel.updatePanelVisibleState(false)
        binding!!.rclMain.gone()
        binding!!.rclPwdMain.gone()
    }

    override fun enterPhoneAuthRestoreMode() {
        hideLoginPanelsForPhoneAuthRestore()
    }

    /**
     * Shared by both layouts. The invitation controller has to exist before its state observer
     * fires. A completed invitation login is cleared before exit so that a re-delivered LiveData
     * value does not exit twice.
     */
    private fun setupCommonViewModel() {
        setupInvitationCodeController()
        viewModel.invitationCodeState.observe(this) { state ->
            invitationCodeController?.render(state)
        }
        viewModel.invitationLoginCompleted.observe(this) { result ->
            if (result == null) {
                return@observe
            }
            viewModel.clearInvitationLoginCompleted()
            viewModel.exit(this, ResultType.SUCCESS, result.first, result.second)
        }
        viewModel.bindInvitationCodeFlow()
        // Shows at most one loading dialog: a repeated true while one is already shown is ignored,
        // and false dismisses it and clears the reference.
        viewModel.loadingState.observe(this) { isLoading ->
            if (isLoading) {
                if (loadingDialog != null) {
                    return@observe
                }
                loadingDialog = LoadingDialog.getLoadingDialog(this)
                loadingDialog?.show()
            } else {
                dismissLoadingDialog()
            }
        }
    }

    /**
     * Idempotent. It also does nothing when neither layout has been inflated yet, because the
     * overlay needs a root to anchor to.
     */
    private fun setupInvitationCodeController() {
        if (invitationCodeController != null) {
            return
        }
        val content = findViewById<ViewGroup>(android.R.id.content) ?: return
        // The overlay is anchored to whichever login root is currently shown.
        val root = binding?.root ?: overseaBinding?.root ?: return
        invitationCodeController = InvitationCodeViewController(
            this,
            content,
            root,
            viewModel::updateInvitationCode,
            viewModel::submitInvitationCode,
            {
                viewModel.cancelInvitationCode(this)
            },
            viewModel::switchInvitationAccount,
            ::showToast,
        )
    }

    /**
     * Clearing the reference lets the next loading state create a fresh dialog.
     */
    private fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    /**
     * The callback is bound before any UI so the view model can report results at once. The
     * oversea branch returns before the mainland binding is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 初始化登录回调
        bindLoginCallback()

        LangUtil.addLanguageChangeListener(languageChangeListener)
        // Back presses are swallowed; closing goes through the page's own buttons.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                }
            },
        )

        // 获取登录参数
        val params = intent.getSerializableExtra(KEY_PARAMS) as? HashMap<String, Any> ?: hashMapOf()
        // 显示相对应的UI - check main-land status
        if (!GlobalManager.isMainLand()) {
            setupOverseaLoginView(params)
            return
        }

        binding = ActivityFunnyLoginBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        // Reports the page-show event only if the view model already holds a page name.
        viewModel.pageNameState.value?.let { LoginAnalysisReportManager.reportPageShow(it) }

        // The order matters: observers and listeners are wired first, then login options are
        // built, then route extras set the mode. Restored state is applied last so it overrides
        // the route defaults.
        setupViewModel()
        setupClickListener()
        setupInputListener()
        setupSpannableText()
        setupLoginMethod()
        applyRouteIntent(intent)
        intent.getBundleExtra("com.belletec.sdk.extra.RESTORED_STATE")
            ?.takeIf { !it.isEmpty }
            ?.let(::onRestoreState)
    }

    /**
     * Re-binds the callback because the new intent may carry the id of a replacing callback. The
     * oversea path only refreshes text and params; the mainland path re-applies the route.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        bindLoginCallback()
        if (!GlobalManager.isMainLand()) {
            val params = intent.getSerializableExtra(KEY_PARAMS) as? HashMap<String, Any> ?: hashMapOf()
            overseaController?.refreshLocalizedText()
            viewModel.updateLoginParams(params)
            return
        }
        if (binding == null) return
        applyRouteIntent(intent)
    }

    /**
     * Resets phone-auth progress and loading for the new route. For example, initial_mode
     * "account_password" opens the password panel, while a missing or unknown mode falls back to
     * phone-code login.
     */
    private fun applyRouteIntent(routeIntent: Intent) {
        val params = routeIntent.getSerializableExtra(KEY_PARAMS) as? HashMap<String, Any> ?: hashMapOf()
        viewModel.updateLoginParams(params)
        skipPhoneAuth = routeIntent.getBooleanExtra(EXTRA_SKIP_PHONE_AUTH, false)
        phoneAuthInProgress = false
        viewModel.updateIsPhoneAuthInProgress(false)
        viewModel.updateLoadingState(false)
        dismissLoadingDialog()
        val initialMode = routeIntent.getStringExtra(KEY_INITIAL_MODE) ?: MODE_PHONE_CODE
        viewModel.switchPasswordLogin(initialMode == MODE_ACCOUNT_PASSWORD)
    }

    /**
     * Reads the shared callback under the companion lock and uses it only if its id matches this
     * intent's; otherwise the view model gets null, so a stale activity cannot deliver results to
     * a newer caller.
     */
    private fun bindLoginCallback() {
        val currentCallback = synchronized(Companion) {
            callback?.takeIf { it.id == intent.getStringExtra(KEY_CALLBACK_ID) }
        }
        viewModel.setupLoginCallback(currentCallback)
    }

    /**
     * 处理其他语言版本的登录界面
     */
    private fun setupOverseaLoginView(params: HashMap<String, Any>) {
        // The oversea screen starts with an empty login-method map; the controller's setup does
        // the remaining wiring against the shared view model.
        val binding = ActivityFunnyOverseaLoginBinding.inflate(layoutInflater)
        overseaBinding = binding
        setContentView(binding.root)
        viewModel.updateLoginParams(params)
        viewModel.updateLoginMethodState(sortedMapOf())
        setupCommonViewModel()
        overseaController = OverseaLoginViewController(
            this,
            this,
            this,
            viewModel,
            binding,
            ::showToast,
        ).also { it.setup() }
    }

    /**
     * Re-applies localized strings, since the locale may have changed without the activity being
     * recreated.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        refreshLocalizedText()
    }

    /**
     * Binds mainland views to view-model state. Panel visibility is driven from here: password
     * mode hides rclMain and shows rclPwdMain, and the reverse for code mode.
     */
    private fun setupViewModel() {
        viewModel.isAgreementChecked.observe(this) {
            binding!!.cbAgreement.setChecked(it)
        }
        setupCommonViewModel()
        viewModel.isPasswordLogin.observe(this) {
            if (it) {
                viewModel.updatePanelVisibleState(false)
                binding!!.rclPwdMain.visible()
            } else {
                viewModel.updatePanelVisibleState(true)
                binding!!.rclPwdMain.gone()
            }
        }
        // For example, 42 shows "42s" in the disabled colour and disables the button; at 0 or
        // below the localized label and the enabled state come back.
        viewModel.smsLeftSeconds.observe(this) {
            val btnSendCode = binding!!.btnSendCode
            if (it > 0) {
                btnSendCode.setTextColor(
                    btnSendCode.resources.getColor(R.color.funny_sdk_disabled_text),
                )
                btnSendCode.text = "${it}s"
                btnSendCode.isEnabled = false
            } else {
                btnSendCode.setTextColor(
                    btnSendCode.resources.getColor(R.color.funny_action_font),
                )
                btnSendCode.text = LangUtil.getFunnyString(this, R.string.funny_login_btn_send_code)
                btnSendCode.isEnabled = true
            }
        }
        viewModel.panelVisibleState.observe(this) {
            if (it) {
                binding!!.rclMain.visible()
            } else {
                binding!!.rclMain.gone()
            }
        }
        // Once phone login is flagged, the code panel is hidden and one-click phone auth starts,
        // after the click is logged for analytics.
        viewModel.isPhoneLogin.observe(this) {
            if (it) {
                val report = JSONObject()
                report.put("type", "手机号一键登录")
                LoginAnalysisReportManager.saveReportButtonClick(
                    viewModel.pageNameState.value,
                    "手机号一键登录",
                    report.toString(),
                )
                viewModel.updatePanelVisibleState(false)
                viewModel.startThirdPartyAuth(this, AuthCategory.PHONE_LOGIN.key, true)
            }
        }

        viewModel.isPhoneAuthInProgress.observe(this) {
            phoneAuthInProgress = it
        }

        // Rebuilds the option row in sorted index order on each emission. Any PHONE_LOGIN option
        // switches to one-click phone login unless skipPhoneAuth is set and no auth is already
        // running.
        viewModel.loginMethodState.observe(this) {
            binding!!.llLoginOtherMethodArea.removeAllViews()
            it.forEach { (_, option) ->
                if (option.authItem.category == AuthCategory.PHONE_LOGIN.key &&
                    (!skipPhoneAuth || phoneAuthInProgress)
                ) {
                    viewModel.updateIsPhoneLogin(true)
                }
                binding!!.llLoginOtherMethodArea.addView(
                    LoginOptionView(
                        this,
                        option,
                        this,
                    ),
                )
            }
        }
        // A null tint brings back the layout's own background; the disabled colour list is only a
        // visual cue, since the button stays clickable.
        viewModel.isLoginButtonEnabled.observe(this) {
            if (it) {
                binding!!.btnLogin.setBackgroundTintList(null)
            } else {
                binding!!.btnLogin.setBackgroundTintList(
                    ContextCompat.getColorStateList(this, R.color.funny_login_btn_disabled),
                )
            }
        }
        viewModel.isPwdLoginButtonEnabled.observe(this) {
            if (it) {
                binding!!.btnPwdLogin.setBackgroundTintList(null)
            } else {
                binding!!.btnPwdLogin.setBackgroundTintList(
                    ContextCompat.getColorStateList(this, R.color.funny_login_btn_disabled),
                )
            }
        }
        // Starts with the code panel hidden; it appears when isPasswordLogin emits false after the
        // route has chosen a mode.
        viewModel.updatePanelVisibleState(false)
    }

    /**
     * Refreshes the oversea controller first, then returns if there is no mainland binding. The
     * agreement text is rebuilt because its spans come from a localized HTML string.
     */
    private fun refreshLocalizedText() {
        overseaController?.refreshLocalizedText()
        val currentBinding = binding ?: return
        val localizedContext = this

        currentBinding.tvLoginTitle.text =
            LangUtil.getFunnyString(localizedContext, R.string.funny_login_title)
        currentBinding.tvPwdLoginTitle.text =
            LangUtil.getFunnyString(localizedContext, R.string.funny_login_title)

        currentBinding.etPhoneField.hint =
            LangUtil.getFunnyString(localizedContext, R.string.funny_login_input_field_phone)
        currentBinding.etCodeField.hint =
            LangUtil.getFunnyString(localizedContext, R.string.funny_login_input_field_code)
        currentBinding.etPwdAccountField.hint =
            LangUtil.getFunnyString(localizedContext, R.string.funny_login_input_field_account)
        currentBinding.etPwdPasswordField.hint =
            LangUtil.getFunnyString(localizedContext, R.string.funny_login_input_field_password)

        currentBinding.btnLogin.text =
            LangUtil.getFunnyString(localizedContext, R.string.funny_login_title)
        currentBinding.btnPwdLogin.text =
            LangUtil.getFunnyString(localizedContext, R.string.funny_login_title)

        currentBinding.tvLoginOtherTitle.text =
            LangUtil.getFunnyString(localizedContext, R.string.funny_login_other_method)

        // Preserve the live countdown text while still refreshing static labels after config changes.
        if ((viewModel.smsLeftSeconds.value ?: 0) <= 0) {
            currentBinding.btnSendCode.text =
                LangUtil.getFunnyString(localizedContext, R.string.funny_login_btn_send_code)
        }

        setupSpannableText()
    }

    /**
     * Closing from the code panel exits as cancelled. Closing from the password panel finishes the
     * activity only when the route asked to return to the previous screen; otherwise it goes back
     * to the code panel.
     */
    private fun setupClickListener() {
        binding!!.btnBack.setOnClickListener {
            viewModel.exit(this, ResultType.CANCELLED)
        }
        binding!!.btnPwdBack.setOnClickListener {
            if (shouldReturnToPreviousOnClose()) {
                finish()
            } else {
                viewModel.switchPasswordLogin(false)
            }
        }
        binding!!.btnSendCode.setOnClickListener {
            LoginAnalysisReportManager.reportButtonClick(viewModel.pageNameState.value, "发送验证码")
            sendLoginSms()
        }
        binding!!.btnLogin.setOnClickListener {
            login()
        }
        binding!!.btnPwdLogin.setOnClickListener {
            login(true)
        }
        // Every checkbox change is mirrored into the view model, whose observer writes the value
        // back to the checkbox.
        binding!!.cbAgreement.setOnCheckedChangeListener { _, isChecked ->
            viewModel.updateIsAgreementChecked(isChecked)
            // Once consent is given, no action is left waiting behind the agreement dialog.
            if (isChecked) {
                showingDialog = AgreementDialogType.NONE
            }
        }
    }

    /**
     * A blank phone number is rejected before any dialog. When consent is still needed, the
     * confirm handler clears the pending flag and calls this method again, which now passes the
     * agreement check.
     */
    private fun sendLoginSms() {
        val binding = binding!!
        val phone = binding.etPhoneField.text.toString()
        if (phone.isBlank()) {
            showToast(LangUtil.getFunnyString(this, R.string.funny_login_phone_empty))
            binding.etPhoneField.setTextWarning()
            return
        }
        if (isSendSmsAgreementPending) {
            return
        }
        isSendSmsAgreementPending = true
        showingDialog = AgreementDialogType.SEND_LOGIN_CODE
        if (!checkAgreement {
            isSendSmsAgreementPending = false
            sendLoginSms()
        }
        ) {
            return
        }
        isSendSmsAgreementPending = false
        showingDialog = AgreementDialogType.NONE
        // The button is disabled and shows the sending label until the countdown observer takes it
        // over.
        val btnSendCode = this.binding!!.btnSendCode
        btnSendCode.isEnabled = false
        btnSendCode.text = LangUtil.getFunnyString(this, R.string.funny_login_btn_sending)
        viewModel.sendSms(this, phone)
    }

    private fun shouldReturnToPreviousOnClose(): Boolean {
        return intent.getBooleanExtra(KEY_RETURN_TO_PREVIOUS_ON_CLOSE, false)
    }

    /**
     * With no usable options, the "other methods" area stays hidden and the bottom spacing of the
     * agreement block is adjusted for the empty case.
     */
    private fun setupLoginMethod() {
        val currentBinding = binding!!
        currentBinding.clLoginOther.gone()
        val loginTypeMap = buildLoginOptionMap()
        LoginAgreementBottomSpacing.sync(currentBinding.clAgreement, loginTypeMap.isEmpty())
        if (loginTypeMap.isEmpty()) {
            Logger.logDebug("可用登录渠道为空", TAG)
            return
        } else {
            currentBinding.clLoginOther.visible()
        }
        Logger.logDebug("登录渠道列表：$loginTypeMap", TAG)
        viewModel.updateLoginMethodState(loginTypeMap)
    }

    /**
     * Keys are display indexes, so the row follows index order: items with indexes 2 and 0 show 0
     * first. A duplicate index keeps the later item. An index of -1 is placed only if MockHelper
     * gives a real index; otherwise it is dropped.
     */
    private fun buildLoginOptionMap(): SortedMap<Int, LoginOption> =
        sortedMapOf<Int, LoginOption>().also { loginTypeMap ->
            AppConfigManager.getAuthItemList().forEach { model ->
                if (!model.enable) {
                    return@forEach
                }
                // The WeChat mini-game sync flag is recorded for every enabled WeChat entry, even
                // one that is later dropped for its index.
                if (model.category == AuthCategory.WECHAT.key) {
                    viewModel.updateIsWXMiniGameSyncEnable(model.miniGameUnionEnable)
                }
                if (model.index == -1) {
                    val mockedIndex = MockHelper.getMockedLoginOptionIndex(model.category)
                    if (mockedIndex != -1) {
                        loginTypeMap[mockedIndex] = LoginOption(model)
                    }
                    return@forEach
                }
                loginTypeMap[model.index] = LoginOption(model)
            }
        }

    /**
     * Each field pushes its text into the matching view-model value after every edit, which feeds
     * the button-enabled states and the saved state.
     */
    private fun setupInputListener() {
        val binding = binding!!
        binding.etPhoneField.setOnClickListener {}
        binding.etPhoneField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                viewModel.phone.value = s.toString()
            }
        })

        binding.etCodeField.setOnClickListener {}
        binding.etCodeField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                viewModel.code.value = s.toString()
            }
        })

        binding.etPwdPasswordField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                viewModel.password.value = s.toString()
            }
        })

        binding.etPwdAccountField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                viewModel.account.value = s.toString()
            }
        })
    }

    /**
     * Consent is checked unless ignoreAgreement is set, which is how the password button skips it.
     * The confirm handler marks the agreement as checked before calling this method again, so the
     * retry sees the updated flag.
     */
    private fun login(ignoreAgreement: Boolean = false) {
        showingDialog = AgreementDialogType.BELLETEC_LOGIN
        if (!ignoreAgreement && !checkAgreement {
            login()
        }
        ) {
            return
        }
        showingDialog = AgreementDialogType.NONE

        val binding = binding!!
        // In password mode the second value is the password; in code mode it is the SMS code.
        // Either way both are passed to the view model as account and code.
        val isPasswordLogin = viewModel.isPasswordLogin.value == true
        val account: String
        val code: String

        if (isPasswordLogin) {
            account = binding.etPwdAccountField.text.toString()
            code = binding.etPwdPasswordField.text.toString()

            if (account.isBlank()) {
                showToast(LangUtil.getFunnyString(this, R.string.funny_login_input_field_account))
                binding.etPwdAccountField.setTextWarning()

                return
            }
            if (code.isBlank()) {
                showToast(LangUtil.getFunnyString(this, R.string.funny_login_password_empty))
                binding.etPwdPasswordField.setTextWarning()

                return
            }
        } else {
            account = binding.etPhoneField.text.toString()
            code = binding.etCodeField.text.toString()
            if (account.isBlank()) {
                showToast(LangUtil.getFunnyString(this, R.string.funny_login_phone_empty))
                binding.etPhoneField.setTextWarning()
                return
            }
            if (code.isBlank()) {
                showToast(LangUtil.getFunnyString(this, R.string.funny_login_code_empty))
                binding.etCodeField.setTextWarning()
                return
            }
        }
        viewModel.login(this, account, code)
    }

    /**
     * Each URLSpan from the HTML is swapped for a FunnyAgreementSpan over the same range and with
     * the same flags, so a tap goes through handleLinkClick rather than opening the raw URL.
     */
    private fun setupSpannableText() {
        val agreementSource = Html.fromHtml(
            LangUtil.getFunnyString(this, R.string.funny_login_agreement_tip),
            Html.FROM_HTML_MODE_LEGACY,
        )
        val spannableBuilder = SpannableStringBuilder(agreementSource)
        val urlSpans = spannableBuilder.getSpans(0, agreementSource.length, URLSpan::class.java)
        urlSpans.forEach { span ->
            val start = spannableBuilder.getSpanStart(span)
            val end = spannableBuilder.getSpanEnd(span)
            val flag = spannableBuilder.getSpanFlags(span)
            val fSpan = FunnyAgreementSpan {
                handleLinkClick(span.url)
            }
            spannableBuilder.removeSpan(span)
            spannableBuilder.setSpan(fSpan, start, end, flag)
        }
        binding!!.tvAgreementTip.text = spannableBuilder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Inter-character justification
            binding!!.tvAgreementTip.justificationMode = 2
        }
        // LinkMovementMethod is needed for the spans to receive taps, and the transparent
        // highlight removes the press tint.
        binding!!.tvAgreementTip.movementMethod = LinkMovementMethod.getInstance()
        binding!!.tvAgreementTip.highlightColor = Color.TRANSPARENT
    }

    internal fun handleLinkClick(url: String) {
        when (url) {
            "funny://privacy_policy" -> {
                LoginAnalysisReportManager.reportButtonClick(viewModel.pageNameState.value, "隐私协议")
                OpenLinkUtil.open(this, AccountManager.getPrivacyProtocolUrl())
            }
            "funny://user_agreement" -> {
                LoginAnalysisReportManager.reportButtonClick(viewModel.pageNameState.value, "用户协议")
                OpenLinkUtil.open(this, AccountManager.getTermsOfUseUrl())
            }
            "funny://child_privacy" -> {
                LoginAnalysisReportManager.reportButtonClick(viewModel.pageNameState.value, "儿童隐私协议")
                OpenLinkUtil.open(this, AccountManager.getChildProtocolUrlUrl())
            }

            else -> {}
        }
    }

    /**
     * Callable from any thread; a null message shows an empty toast.
     */
    override fun showToast(msg: String?) {
        runOnUiThread {
            ToastUtil.showToastShort(this, msg ?: "")
        }
    }

    /**
     * Lazy, so the view model is read only when first used. The supplier reads the live checkbox
     * value on every check.
     */
    private val mainlandAgreementPolicy by lazy {
        LoginAgreementConfirmationPolicy(
            true,
            { viewModel.isAgreementChecked.value == true },
        )
    }

    /**
     * Returns true when the action may proceed. When the policy asks for confirmation it shows the
     * dialog and returns false; onConfirm runs only after the user agrees, once the agreement flag
     * is set.
     */
    private fun checkAgreement(onConfirm: (() -> Unit)? = null): Boolean =
        if (mainlandAgreementPolicy.shouldConfirmBeforeAction()) {
            LoginAnalysisReportManager.reportPageShow("其他登录隐私协议")
            FunnyAgreementAlertDialog.start(
                this,
                object : FunnyAgreementAlertDialog.IOnClickListener {
                    override fun onConfirm() {
                        LoginAnalysisReportManager.reportButtonClick("其他登录隐私协议", "同意")
                        viewModel.updateIsAgreementChecked(true)
                        onConfirm?.invoke()
                    }
                },
            )
            false
        } else {
            true
        }

    /**
     * The pending state is recorded before the check so that capture can replay this click.
     * Options that do not need confirmation skip the dialog. Only the direct path turns on the
     * loading state before auth starts.
     */
    private fun onClickThirdPartyLogin(thirdPartyType: Int) {
        showingDialog = AgreementDialogType.THIRD_PARTY_LOGIN
        progressingThirdPartyLogin = thirdPartyType
        if (LoginAgreementPolicy.shouldConfirmBeforeLoginOption(thirdPartyType) && !checkAgreement {
                showingDialog = AgreementDialogType.NONE
                progressingThirdPartyLogin = AuthCategory.UNKNOWN.key
                viewModel.startThirdPartyAuth(this, thirdPartyType)
            }
        ) {
            return
        }

        showingDialog = AgreementDialogType.NONE
        progressingThirdPartyLogin = AuthCategory.UNKNOWN.key
        viewModel.updateLoadingState(true)
        viewModel.startThirdPartyAuth(this, thirdPartyType)
    }

    /**
     * The shared callback slot and every read of it are guarded by the companion's monitor,
     * because results and new starts may come from different threads.
     */
    internal companion object {
        private const val TAG = "FunnyLoginActivity"

        private const val KEY_PARAMS = "login_params"
        private const val KEY_CALLBACK_ID = "login_callback_id"
        private const val KEY_INITIAL_MODE = "initial_mode"
        private const val KEY_RETURN_TO_PREVIOUS_ON_CLOSE = "return_to_previous_on_close"
        private const val EXTRA_SKIP_PHONE_AUTH = "skip_phone_auth"
        private const val MODE_PHONE_CODE = "phone_code"
        private const val MODE_ACCOUNT_PASSWORD = "account_password"

        // The login callback currently waiting for a result
        private var callback: PendingLoginCallback? = null
        private const val STATE_AGREEMENT_CHECKED = "agreement_checked"
        private const val STATE_AGREEMENT_DIALOG_TYPE = "agreement_dialog_type"
        private const val STATE_PROGRESSING_THIRD_PARTY_LOGIN = "progressing_third_party_login"
        private const val STATE_PASSWORD_LOGIN = "password_login"
        private const val STATE_PHONE_TEXT = "phone_text"
        private const val STATE_CODE_TEXT = "code_text"
        private const val STATE_PWD_TEXT = "pwd_text"
        private const val STATE_ACCOUNT_TEXT = "account_text"
        private const val STATE_SMS_SECONDS = "sms_seconds"
        private const val STATE_SKIP_PHONE_AUTH = "skip_phone_auth"

        /**
         * Wraps the caller's callback so that at most one result is delivered: only the instance
         * still registered in the companion passes one on.
         */
        private class PendingLoginCallback(
            private var delegate: ILoginCallback?,
        ) : ILoginCallback {
            val id: String = UUID.randomUUID().toString()

            fun release() {
                delegate = null
            }

            /**
             * Under the lock, returns the delegate only if this wrapper is still the registered
             * one and has not been released, then clears the slot, drops the delegate and updates
             * the login process. A second result, or one from a replaced wrapper, returns null and
             * is dropped.
             */
            private fun consume(): ILoginCallback? =
                synchronized(Companion) {
                    if (callback !== this) {
                        return null
                    }
                    val target = delegate ?: return null
                    callback = null
                    release()
                    LoginCoreManager.updateLoginProcess()
                    target
                }

            override fun onSuccess(
                oAuth2Token: OAuth2Token,
                userProfile: UserProfile,
            ) {
                consume()?.onSuccess(oAuth2Token, userProfile)
            }

            override fun onFail(
                code: Int,
                message: String,
            ) {
                consume()?.onFail(code, message)
            }

            override fun onCancel(
                code: Int,
                message: String,
            ) {
                consume()?.onCancel(code, message)
            }
        }

        /**
         * With preservePendingCallback and an existing slot, the old wrapper is reused and
         * loginCallback is ignored. Otherwise a fresh wrapper replaces and releases the old one,
         * so results for the earlier launch are dropped.
         */
        private fun loginIntent(
            activity: Activity,
            params: HashMap<String, Any>,
            loginCallback: ILoginCallback?,
            preservePendingCallback: Boolean = false,
        ): Intent =
            synchronized(Companion) {
                val pendingCallback =
                    // 需要时复用已存在的回调
                    (if (preservePendingCallback) callback else null) ?: run {
                        // 创建新的回调并替换旧回调，旧回调被释放
                        val newCallback = PendingLoginCallback(loginCallback)
                        callback?.release()
                        callback = newCallback
                        newCallback
                    }
                Intent(activity, FunnyLoginActivity::class.java).apply {
                    putExtra(KEY_PARAMS, params)
                    putExtra(KEY_CALLBACK_ID, pendingCallback.id)
                }
            }

        fun start(
            activity: Activity,
            params: HashMap<String, Any>,
            loginCallback: ILoginCallback,
        ) {
            activity.startActivity(loginIntent(activity, params, loginCallback))
        }

        /**
         * Same as start, plus route extras for the initial mode, close behaviour and skipping
         * phone auth. These are read by applyRouteIntent and shouldReturnToPreviousOnClose.
         */
        fun startForRoute(
            activity: Activity,
            params: HashMap<String, Any>,
            loginCallback: ILoginCallback,
            initialMode: String = MODE_PHONE_CODE,
            returnToPreviousOnClose: Boolean = false,
            skipPhoneAuth: Boolean = false,
            preservePendingCallback: Boolean = false,
        ) {
            activity.startActivity(
                loginIntent(activity, params, loginCallback, preservePendingCallback).apply {
                    putExtra(KEY_INITIAL_MODE, initialMode)
                    putExtra(KEY_RETURN_TO_PREVIOUS_ON_CLOSE, returnToPreviousOnClose)
                    putExtra(EXTRA_SKIP_PHONE_AUTH, skipPhoneAuth)
                },
            )
        }
    }

    /**
     * Saves only for the mainland layout. It stores the pending dialog and third-party option, the
     * field text, the agreement, the panel mode and the countdown. A running phone auth is saved
     * as skipPhoneAuth false, so the restored screen may resume it.
     */
    override fun onCaptureState(outState: Bundle) {
        val b = binding ?: return
        outState.putInt(STATE_AGREEMENT_DIALOG_TYPE, showingDialog.ordinal)
        outState.putInt(
            STATE_PROGRESSING_THIRD_PARTY_LOGIN,
            progressingThirdPartyLogin,
        )
        outState.putBoolean(STATE_SKIP_PHONE_AUTH, !phoneAuthInProgress)
        outState.putString(STATE_PHONE_TEXT, b.etPhoneField.text?.toString().orEmpty())
        outState.putString(STATE_CODE_TEXT, b.etCodeField.text?.toString().orEmpty())
        outState.putString(STATE_PWD_TEXT, b.etPwdPasswordField.text?.toString().orEmpty())
        outState.putString(STATE_ACCOUNT_TEXT, b.etPwdAccountField.text?.toString().orEmpty())
        outState.putBoolean(STATE_AGREEMENT_CHECKED, viewModel.isAgreementChecked.value ?: false)
        outState.putBoolean(STATE_PASSWORD_LOGIN, viewModel.isPasswordLogin.value ?: false)
        outState.putInt(STATE_SMS_SECONDS, viewModel.smsLeftSeconds.value ?: 0)

        // Whether the mini-game sync dialog is attached is saved, and only then does the dialog
        // add its own state.
        val miniGameDialog = supportFragmentManager.findFragmentByTag("FunnyMiniGameSyncDialog") as? FunnyMiniGameSyncDialog
        val isShowing = miniGameDialog?.isAdded == true
        outState.putBoolean("mini_game_sync_dialog_showing", isShowing)
        if (isShowing) {
            miniGameDialog?.onCaptureState(outState)
        }
    }

    /**
     * Quits any running phone-auth login first, then writes each saved text both to its view and
     * to the view model, since setText alone may not reach the view model in time.
     */
    override fun onRestoreState(state: Bundle) {
        val b = binding ?: return
        PhoneAuthDelegateManager.quitLogin()
        skipPhoneAuth = state.getBoolean(STATE_SKIP_PHONE_AUTH, false)
        val phone = state.getString(STATE_PHONE_TEXT, "")
        b.etPhoneField.setText(phone)
        viewModel.phone.value = phone
        val code = state.getString(STATE_CODE_TEXT, "")
        b.etCodeField.setText(code)
        viewModel.code.value = code
        val pwd = state.getString(STATE_PWD_TEXT, "")
        b.etPwdPasswordField.setText(pwd)
        viewModel.password.value = pwd
        val account = state.getString(STATE_ACCOUNT_TEXT, "")
        b.etPwdAccountField.setText(account)
        viewModel.account.value = account
        viewModel.updateIsAgreementChecked(
            state.getBoolean(STATE_AGREEMENT_CHECKED, false),
        )
        viewModel.switchPasswordLogin(state.getBoolean(STATE_PASSWORD_LOGIN, false))
        val smsLeftSeconds = state.getInt(STATE_SMS_SECONDS, 0)
        // A positive saved countdown resumes from that value; for example 25 continues as 25, 24
        // and so on, instead of re-enabling the send button.
        if (smsLeftSeconds > 0) {
            viewModel.updateSmsLeftSeconds(smsLeftSeconds)
            viewModel.startCountdown(smsLeftSeconds)
        }
        // Replays the action that was waiting for consent, so its agreement dialog shows again if
        // consent is still missing. A missing key falls back to the current value, so nothing is
        // replayed.
        val agreementDialogType =
            state.getInt(STATE_AGREEMENT_DIALOG_TYPE, showingDialog.ordinal)
        when (agreementDialogType) {
            AgreementDialogType.BELLETEC_LOGIN.ordinal -> {
                showingDialog = AgreementDialogType.BELLETEC_LOGIN
                login()
            }
            AgreementDialogType.SEND_LOGIN_CODE.ordinal -> {
                showingDialog = AgreementDialogType.SEND_LOGIN_CODE
                sendLoginSms()
            }
            AgreementDialogType.THIRD_PARTY_LOGIN.ordinal -> {
                showingDialog = AgreementDialogType.THIRD_PARTY_LOGIN
                val thirdPartyLogin = state.getInt(
                    STATE_PROGRESSING_THIRD_PARTY_LOGIN,
                    progressingThirdPartyLogin,
                )
                progressingThirdPartyLogin = thirdPartyLogin
                onClickThirdPartyLogin(thirdPartyLogin)
            }
        }

        // The sync dialog's step (default 1) and toggle (default off) are handed over through
        // WeChatAuth. The WeChat login is then re-run after the root has been laid out.
        if (state.getBoolean("mini_game_sync_dialog_showing", false)) {
            val bundle = Bundle().apply {
                putInt("mini_game_sync_current_step", state.getInt("mini_game_sync_current_step", 1))
                putBoolean("mini_game_sync_toggle_on", state.getBoolean("mini_game_sync_toggle_on", false))
            }
            WeChatAuth.pendingRestoredSyncDialogState = bundle

            b.root.post {
                onClickThirdPartyLogin(AuthCategory.WECHAT.key)
            }
        }
    }

    /**
     * Wraps the base context so that resources resolve in the language chosen in LangUtil rather
     * than the system locale.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LangUtil.wrapContext(newBase))
    }

    /**
     * Unregisters the language listener and tears down the dialogs, controllers and bindings
     * before the superclass call, so no callback reaches this activity after destroy.
     */
    override fun onDestroy() {
        LangUtil.removeLanguageChangeListener(languageChangeListener)
        dismissLoadingDialog()
        viewModel.unbindInvitationCodeFlow()
        invitationCodeController?.detach()
        invitationCodeController = null
        overseaController?.dispose()
        overseaController = null
        overseaBinding = null
        super.onDestroy()
    }

    /**
     * Only option views are handled. The account-password option toggles between the two mainland
     * panels instead of starting an auth flow.
     */
    override fun onClick(v: View?) {
        if (v !is LoginOptionView) return
        if (v.category == AuthCategory.ACCOUNT_PASSWORD.key) {
            if (viewModel.isPasswordLogin.value == true) {
                viewModel.switchPasswordLogin(false)
            } else {
                viewModel.switchPasswordLogin(true)
            }
            return
        }
        onClickThirdPartyLogin(v.category)
    }

    /**
     * Updates the login process only when this activity still owns the registered callback, so
     * finishing a stale instance leaves a newer flow untouched.
     */
    override fun finish() {
        dismissLoadingDialog()
        synchronized(Companion) {
            val currentCallback = callback
            if (currentCallback != null && currentCallback.id == intent.getStringExtra(KEY_CALLBACK_ID)) {
                LoginCoreManager.updateLoginProcess()
            }
        }
        super.finish()
    }

    /**
     * Returning true consumes every key-down, not only the volume and back keys.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 禁用 音量键、返回键
        return true
    }
}
