/*
 * Shows the login dialog and connects it to a LoginViewModel taken from the host Activity's
 * ViewModelStore. Mainland builds inflate the SMS-code and account/password layout, and LiveData
 * observers drive panel visibility, button tint, the countdown text and the option buttons.
 * Overseas builds pass the same ViewModel to OverseaLoginViewController. For phone one-click auth,
 * applyRouteOptions, the observers and hostResumeObserver share the flags skipPhoneAuth,
 * phoneAuthInProgress, phoneAuthStartedForThisDialog and phoneAuthRestoreRestartRequested, which
 * decide when the auth page is launched, relaunched or bypassed. dismiss undoes everything
 * onCreate registered on the Activity-scoped lifecycle and ViewModel.
 */
package com.belletec.sdk.login.ui

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.belletec.sdk.core.callback.ILoginCallback
import com.belletec.sdk.core.enums.AuthCategory
import com.belletec.sdk.core.interfaces.PhoneAuthRecoveryHost
import com.belletec.sdk.core.login.LoginAnalysisReportManager
import com.belletec.sdk.core.login.ui.LoginUiRouteManager
import com.belletec.sdk.core.manager.AppConfigManager
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.manager.login.AccountManager
import com.belletec.sdk.core.manager.login.LoginCoreManager
import com.belletec.sdk.core.manager.login.LoginManager
import com.belletec.sdk.core.manager.login.PhoneAuthDelegateManager
import com.belletec.sdk.core.ui.BaseDialog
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
import com.belletec.sdk.login.style.FunnyAgreementSpan
import com.belletec.sdk.login.thirdparty.model.LoginOption
import com.belletec.sdk.login.thirdparty.view.LoginOptionView
import com.belletec.sdk.login.ui.oversea.OverseaLoginViewController
import com.belletec.sdk.login.utils.MockHelper
import com.belletec.sdk.login.utils.OpenLinkUtil
import com.belletec.sdk.login.viewmodel.LoginViewModel
import com.belletec.sdk.resource.R
import org.json.JSONObject
import java.util.SortedMap

/**
 * @desc 登录 UI 入口。
 *     负责 View 的生命周期及 ViewModel 实例的实例化
 */
class LoginDialog(
    val dialogActivity: Activity,
    private val params: HashMap<String, Any>,
    private val callback: ILoginCallback?,
    private val initialMode: LoginUiRouteManager.Mode? = null,
    private val routeSkipPhoneAuth: Boolean = false,
    private val onCloseRequested: () -> Unit = {},
) : BaseDialog(dialogActivity, R.style.FunnyDialogActivityTheme), View.OnClickListener, LoginViewHost, PhoneAuthRecoveryHost {
    companion object {
        private const val TAG = "LoginDialog"
    }

    override fun getHostActivity(): Activity = dialogActivity

    // Casts the host Activity, so the Activity passed in must implement ViewModelStoreOwner or a
    // ClassCastException is thrown; the LoginViewModel therefore lives in the Activity's store and
    // can outlive this dialog.
    override val viewModelStoreOwner: ViewModelStoreOwner
        get() = dialogActivity as ViewModelStoreOwner

    // All LiveData observers and hostResumeObserver bind to the Activity's lifecycle rather than
    // the dialog's, which is why dismiss must remove them explicitly.
    override val lifecycleOwner: LifecycleOwner
        get() = dialogActivity as LifecycleOwner

    /**
     * 中国内地版使用的 ViewBinding。
     */
    private lateinit var binding: ActivityFunnyLoginBinding

    /**
     * 海外版使用的 ViewBinding。
     */
    private var overseaBinding: ActivityFunnyOverseaLoginBinding? = null
    // Set only on the overseas path; refreshLocalizedText forwards to it when present, and dismiss
    // disposes and clears it.
    private var overseaController: OverseaLoginViewController? = null
    // Created at most once by setupInvitationCodeController and fed by the invitationCodeState
    // observer; stays null if the window content view was unavailable, in which case render calls
    // are skipped through the safe call.
    private var invitationCodeController: InvitationCodeViewController? = null

    // 登录 ViewModel
    internal lateinit var viewModel: LoginViewModel

    /**
     * 标记登录页面生命周期是否已经完成，避免同一实例被重复收口。
     */
    private var isCompleted = false

    /**
     * 跳过一键登录标识
     */
    private var skipPhoneAuth = false

    /**
     * 当前弹窗是否已进入手机号一键登录展示流程。
     */
    private var phoneAuthInProgress = false

    /**
     * 恢复授权页时的重新拉起只执行一次，宿主停止后重置。
     */
    private var phoneAuthRestoreRestartRequested = false

    /**
     * 当前登录页是否已经启动过一键登录，避免同一轮登录重复调起授权页。
     */
    private var phoneAuthStartedForThisDialog = false

    /**
     * 调试入口点击计数
     */
    private var regDebugCount = 0

    /**
     * 调试入口点击计数
     */
    private var retrievePwdDebugCount = 0

    // Non-null exactly while an overlay created by the loadingState observer is showing;
    // dismissLoadingDialog nulls it so the next true state builds a fresh overlay.
    private var loadingDialog: LoadingDialog? = null
    // Posts the refresh through runOnUiThread so view text is updated on the main thread whatever
    // thread LangUtil notifies on; the same instance must be passed to
    // removeLanguageChangeListener in dismiss.
    private val languageChangeListener: (LangUtil.LanguageState) -> Unit = {
        dialogActivity.runOnUiThread {
            refreshLocalizedText()
        }
    }


    /**
     * 宿主 Activity 回到 `onResume` 时同步一键登录恢复状态，并按需重新拉起授权页；
     * 宿主停止时重置重新拉起标记。
     */
    private val hostResumeObserver = LifecycleEventObserver { _, event ->
        when (event) {
            // Order matters: the sync step can set phoneAuthInProgress to true, and the restart
            // step returns early unless that flag is true.
            Lifecycle.Event.ON_RESUME -> {
                syncRestoringPhoneAuthStateIfNeeded()
                restartRestoringPhoneAuthPageIfNeeded()
            }

            // Clearing the flag on stop lets the next resume post one more relaunch; within one
            // foreground period only a single relaunch is posted.
            Lifecycle.Event.ON_STOP -> phoneAuthRestoreRestartRequested = false
            else -> Unit
        }
    }

    /**
     * 中国大陆登录入口使用的隐私协议确认策略。
     */
    private val mainlandAgreementPolicy by lazy {
        // The lambda reads isAgreementChecked on every check, so the policy always sees the
        // current checkbox value; a null value counts as not checked.
        LoginAgreementConfirmationPolicy(true) {
            viewModel.isAgreementChecked.value == true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 非恢复授权页场景下，先结束旧的一键登录流程。
        if (!shouldPreserveRestoringPhoneAuth()) {
            // Outside a restore, any earlier one-click flow is ended so this dialog starts clean;
            // during a restore the auth page being restored is left alone.
            PhoneAuthDelegateManager.quitLogin()
        }
        // Window features must be requested before setContentView, so this runs ahead of either
        // inflation branch.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Only this branch initializes the mainland binding; later helpers test binding with
        // isInitialized and do nothing on the overseas path.
        if (GlobalManager.isMainLand()) {
            binding = ActivityFunnyLoginBinding.inflate(layoutInflater)
            setContentView(binding.root)
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            // Returning true for BACK consumes the key, so together with setCancelable(false) the
            // dialog closes only through explicit exit paths.
            setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }

            // Resetting phone state and params before any observer is attached means the first
            // dispatch each observer receives already sees this dialog's values.
            viewModel = viewModelStoreOwner.let { ViewModelProvider(it)[LoginViewModel::class.java] }
            viewModel.resetPhoneLoginState()
            // The main panel starts hidden; the loginMethodState observer or setupLoginMethod
            // later decides whether to show it or launch one-click auth.
            binding.rclMain.gone()
            viewModel.updateLoginParams(params)
            // An empty map clears options left by an earlier dialog sharing this ViewModel;
            // setupLoginMethod publishes the real ones afterwards.
            viewModel.updateLoginMethodState(sortedMapOf())
            viewModel.pageNameState.value?.let { LoginAnalysisReportManager.reportPageShow(it) }
            viewModel.setupLoginCallback(callback)
            // Must run after the ViewModel is obtained and before setupViewModel, because the
            // observers read skipPhoneAuth and phoneAuthInProgress as set here.
            applyRouteOptions()
            lifecycleOwner.lifecycle.addObserver(hostResumeObserver)

            // Observers are registered before setupLoginMethod publishes options, so the
            // loginMethodState observer handles the real option list.
            setupViewModel()
            setupClickListener()
            setupInputListener()
            setupSpannableText()
            setupLoginMethod()
            refreshLocalizedText()
            // Registered in both branches; dismiss removes it with the same listener reference.
            LangUtil.addLanguageChangeListener(languageChangeListener)
        } else {
            setupOverseaLoginView()
            LangUtil.addLanguageChangeListener(languageChangeListener)
        }
    }

    /**
     * 海外版本使用独立的登录 Controller。
     */
    private fun setupOverseaLoginView() {
        // This local shadows the mainland binding field, which stays uninitialized on this path,
        // so the phone-auth helpers guarded by isInitialized have no effect here.
        val binding = ActivityFunnyOverseaLoginBinding.inflate(layoutInflater)
        overseaBinding = binding
        setContentView(binding.root)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }

        viewModel = viewModelStoreOwner.let { ViewModelProvider(it)[LoginViewModel::class.java] }
        viewModel.resetPhoneLoginState()
        viewModel.updateLoginParams(params)
        viewModel.updateLoginMethodState(sortedMapOf())
        viewModel.setupLoginCallback(callback)
        applyRouteOptions()
        lifecycleOwner.lifecycle.addObserver(hostResumeObserver)
        // Only the shared invitation-code and loading observers are registered here; the mainland
        // observers in setupViewModel are not.
        setupCommonViewModel()
        // The overseas pages' messages are shown as toasts, as in FunnyLoginActivity.
        overseaController = OverseaLoginViewController(
            dialogActivity,
            this,
            lifecycleOwner,
            viewModel,
            binding,
            ::showToast
        ).also { it.setup() }
    }

    override fun onStart() {
        super.onStart()
        // The window exists by onStart; a transparent background with a full-screen layout lets
        // the inflated layout alone define what is visible.
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        // Runs on every start, so a dialog shown again while the auth page is being restored hides
        // its login panels once more.
        syncRestoringPhoneAuthStateIfNeeded()
    }

    override fun showToast(msg: String?) {
        dialogActivity.runOnUiThread {
            // A null message is shown as an empty toast rather than skipped.
            ToastUtil.showToastShort(dialogActivity, msg.orEmpty())
        }
    }

    override fun closeLogin() {
        // Goes through completeAndDismiss so LoginCoreManager and onCloseRequested are notified at
        // most once per instance.
        completeAndDismiss()
    }

    // Derives the per-dialog phone-auth flags from the route and the restore state. Example:
    // routeSkipPhoneAuth true and no restore gives skip true and in-progress false; during a
    // restore, skip is forced false while in-progress and started become true, so the observer
    // will not launch auth a second time.
    private fun applyRouteOptions() {
        val shouldPreserveRestoringPhoneAuth = shouldPreserveRestoringPhoneAuth()
        skipPhoneAuth = routeSkipPhoneAuth && !shouldPreserveRestoringPhoneAuth
        phoneAuthInProgress = shouldPreserveRestoringPhoneAuth
        phoneAuthStartedForThisDialog = shouldPreserveRestoringPhoneAuth
        phoneAuthRestoreRestartRequested = false
        viewModel.updateIsPhoneAuthInProgress(shouldPreserveRestoringPhoneAuth)
        viewModel.updateLoadingState(false)
        // Loading is cleared both in the manager and in this dialog's own overlay, so no spinner
        // carries over from an earlier attempt.
        LoginManager.dismissLoadingOnLoginUiClosed()
        dismissLoadingDialog()
        // Only ACCOUNT_PASSWORD opens the password view; a null or other mode starts on the
        // SMS-code view.
        viewModel.switchPasswordLogin(initialMode == LoginUiRouteManager.Mode.ACCOUNT_PASSWORD)
        if (shouldPreserveRestoringPhoneAuth) {
            hideLoginPanelsForPhoneAuth()
        }
    }

    private fun shouldPreserveRestoringPhoneAuth(): Boolean {
        return PhoneAuthDelegateManager.isRestoringAuthPage()
    }

    private fun setupCommonViewModel() {
        setupInvitationCodeController()
        // Every emission is passed to the controller; when the controller was never created,
        // nothing is rendered.
        viewModel.invitationCodeState.observe(lifecycleOwner) { state ->
            invitationCodeController?.render(state)
        }
        // Null is skipped, and the result is cleared before exit is called; the pair's first and
        // second values are passed to exit as the success payload.
        viewModel.invitationLoginCompleted.observe(lifecycleOwner) { result ->
            if (result == null) return@observe
            viewModel.clearInvitationLoginCompleted()
            viewModel.exit(
                this,
                LoginViewModel.ResultType.SUCCESS,
                result.first,
                result.second
            )
        }
        // dismiss calls unbindInvitationCodeFlow to undo this binding.
        viewModel.bindInvitationCodeFlow()
        viewModel.loadingState.observe(lifecycleOwner) { isLoading ->
            if (isLoading) {
                // Repeated true values keep a single overlay instead of stacking a new one each
                // time.
                if (loadingDialog != null) return@observe
                loadingDialog = LoadingDialog.getLoadingDialog(dialogActivity)
                loadingDialog?.show()
            } else {
                dismissLoadingDialog()
            }
        }
    }

    /**
     * 邀请码浮层由 LoginDialog 宿主管理。
     */
    private fun setupInvitationCodeController() {
        // Idempotent: a second call keeps the existing controller.
        if (invitationCodeController != null) return
        // Returns without a controller when the window or its content view is not available yet.
        val parentView = window?.decorView?.findViewById<ViewGroup>(android.R.id.content) ?: return
        // Anchors to the mainland root when that binding exists and to the overseas root
        // otherwise; when neither is available no controller is created.
        val anchorView = if (::binding.isInitialized) binding.root else overseaBinding?.root ?: return
        // Both confirm callbacks go to confirmInvitationCode, the cancel callback passes this
        // dialog to the ViewModel, and the last one forwards promotion-code input.
        invitationCodeController = InvitationCodeViewController(
            dialogActivity,
            parentView,
            anchorView,
            viewModel::updateInvitationCode,
            viewModel::submitInvitationCode,
            { viewModel.cancelInvitationCode(this) },
            viewModel::switchInvitationAccount,
            ::showToast
        )
    }

    /**
     * 移除 loading 浮层。
     */
    private fun dismissLoadingDialog() {
        // Safe to call repeatedly: with no overlay it only re-assigns null.
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    /**
     * 底层确认处于一键登录授权页恢复中时，
     * 直接把登录器收口回一键登录态，并收起登录面板。
     */
    private fun syncRestoringPhoneAuthStateIfNeeded() {
        // Unlike enterPhoneAuthRestoreMode, this respects skipPhoneAuth and applies only to the
        // mainland layout.
        if (!skipPhoneAuth && ::binding.isInitialized && PhoneAuthDelegateManager.isRestoringAuthPage()) {
            phoneAuthInProgress = true
            viewModel.updateIsPhoneAuthInProgress(true)
            viewModel.updatePanelVisibleState(false)
            hideLoginPanelsForPhoneAuth()
        }
    }

    /**
     * 一键登录期间收起短信验证码与账号密码登录面板。
     */
    private fun hideLoginPanelsForPhoneAuth() {
        // Hides both the SMS panel and the password panel, and publishes false so the
        // panelVisibleState observer keeps the main panel hidden.
        if (!::binding.isInitialized) return
        binding.rclMain.gone()
        binding.rclPwdMain.gone()
        viewModel.updatePanelVisibleState(false)
    }

    /**
     * 恢复授权页时切回“等待一键登录结果”的状态，并隐藏登录面板。
     */
    override fun enterPhoneAuthRestoreMode() {
        // Called by the recovery side; it does not check skipPhoneAuth, so it enters the waiting
        // state even for a route that asked to skip.
        phoneAuthInProgress = true
        viewModel.updateIsPhoneAuthInProgress(true)
        viewModel.updatePanelVisibleState(false)
        hideLoginPanelsForPhoneAuth()
    }

    /**
     * 宿主回到前台且仍处于授权页恢复中时，重新拉起一键登录授权页。
     */
    private fun restartRestoringPhoneAuthPageIfNeeded() {
        // Relaunch only when skipping is off, the mainland layout exists and the dialog is waiting
        // on one-click auth.
        if (skipPhoneAuth || !::binding.isInitialized || !phoneAuthInProgress) return
        if (!PhoneAuthDelegateManager.isRestoringAuthPage()) return
        if (phoneAuthRestoreRestartRequested) return
        // The flag is set before posting, so repeated resumes before the next stop do not queue
        // more relaunches.
        phoneAuthRestoreRestartRequested = true
        // 推迟到下一轮消息循环再判断。
        binding.root.post {
            if (skipPhoneAuth || !phoneAuthInProgress) return@post
            if (!PhoneAuthDelegateManager.isRestoringAuthPage()) return@post
            PhoneAuthDelegateManager.dismissAuthPageSilently()
            // Clearing this flag lets startPhoneAuthIfNeeded pass its once-per-dialog guard and
            // launch the auth page again.
            phoneAuthStartedForThisDialog = false
            startPhoneAuthIfNeeded()
        }
    }

    // ------------------------- ViewModel 初始化逻辑 -------------------------

    private fun setupViewModel() {
        // 观察协议勾选状态变化
        viewModel.isAgreementChecked.observe(lifecycleOwner) { isChecked ->
            binding.cbAgreement.isChecked = isChecked
        }
        // The shared observers are registered between the agreement observer and the mainland
        // panel observers.
        setupCommonViewModel()
        // 观察账号密码登录页显示状态的变化
        viewModel.isPasswordLogin.observe(lifecycleOwner) { isPwdLogin ->
            // 一键登录进行中时保持登录面板隐藏。
            if (phoneAuthInProgress) {
                // While one-click auth is in progress, a mode switch only re-hides both panels.
                hideLoginPanelsForPhoneAuth()
                return@observe
            }
            if (isPwdLogin) {
                viewModel.updatePanelVisibleState(false)
                binding.rclPwdMain.visible()
            } else {
                viewModel.updatePanelVisibleState(true)
                binding.rclPwdMain.gone()
            }
        }
        // 观察发送验证码倒计时
        viewModel.smsLeftSeconds.observe(lifecycleOwner) { leftSeconds ->
            binding.btnSendCode.apply {
                // Example: 59 shows "59s" in the disabled colour with the button disabled; 0 or
                // below restores the localized label and re-enables it.
                if (leftSeconds > 0) {
                    setTextColor(dialogActivity.resources.getColor(R.color.funny_sdk_disabled_text))
                    text = "${leftSeconds}s"
                    isEnabled = false
                } else {
                    setTextColor(dialogActivity.resources.getColor(R.color.funny_action_font))
                    text = LangUtil.getFunnyString(dialogActivity, R.string.funny_login_btn_send_code)
                    isEnabled = true
                }
            }
        }
        // 观察登录板块主面板状态的变化
        viewModel.panelVisibleState.observe(lifecycleOwner) { show ->
            // 一键登录进行中时不显示主面板。
            if (show && !phoneAuthInProgress) {
                // A request to show is ignored while one-click auth is in progress, so auth cannot
                // be covered by the SMS panel.
                binding.rclMain.visible()
            } else {
                binding.rclMain.gone()
            }
        }
        // 观察一键登录进行中状态
        viewModel.isPhoneAuthInProgress.observe(lifecycleOwner) { inProgress ->
            phoneAuthInProgress = inProgress
        }
        // 观察可用登录选项状态的变化
        viewModel.loginMethodState.observe(lifecycleOwner) { options ->
            binding.llLoginOtherMethodArea.removeAllViews()
            // Each emission rebuilds the option buttons from scratch; this flag chooses between
            // launching one-click auth and showing the SMS panel.
            var hasPhoneCloudLogin = false
            options.forEach {
                if (it.value.authItem.category == AuthCategory.PHONE_LOGIN.key) {
                    // Example: skipPhoneAuth true with no auth in progress gives false, so the
                    // panel is shown; a skip set while auth is already in progress still gives
                    // true.
                    hasPhoneCloudLogin = !(skipPhoneAuth && !phoneAuthInProgress)
                }
                // Each option view gets this dialog as its click listener, so taps arrive in
                // onClick.
                binding.llLoginOtherMethodArea.addView(
                    LoginOptionView(
                        dialogActivity,
                        it.value,
                        this
                    )
                )
            }
            // When one-click auth is not offered and none is in progress, the SMS panel is shown;
            // this covers the first open and the return from a closed auth page.
            if (hasPhoneCloudLogin) {
                // 存在手机号一键登录时直接拉起。
                startPhoneAuthIfNeeded()
            } else if (!phoneAuthInProgress) {
                /*
                正常直接显示登录界面：
                场景1：打开登陆界面
                场景2：关闭手机号一键登录界面
                 */
                viewModel.updatePanelVisibleState(true)
            }
        }
        // 观察验证码登录按钮可用状态的变化
        viewModel.isLoginButtonEnabled.observe(lifecycleOwner) { isEnabled ->
            binding.btnLogin.apply {
                // Disabled state only swaps the tint; a null tint restores the button's default
                // background tint, and login() still validates the fields itself.
                backgroundTintList = if (!isEnabled) {
                    ContextCompat.getColorStateList(dialogActivity, R.color.funny_login_btn_disabled)
                } else {
                    null
                }
            }
        }
        // 观察账号密码登录按钮可用状态的变化
        viewModel.isPwdLoginButtonEnabled.observe(lifecycleOwner) { isEnabled ->
            binding.btnPwdLogin.apply {
                backgroundTintList = if (!isEnabled) {
                    ContextCompat.getColorStateList(dialogActivity, R.color.funny_login_btn_disabled)
                } else {
                    null
                }
            }
        }
        // The panel stays hidden until setupLoginMethod or the loginMethodState observer decides
        // what to show.
        viewModel.updatePanelVisibleState(false)
    }

    private fun refreshLocalizedText() {
        // The overseas controller refreshes first; without the mainland binding the method stops
        // here.
        overseaController?.refreshLocalizedText()
        if (!::binding.isInitialized) return
        binding.tvLoginTitle.text = LangUtil.getFunnyString(dialogActivity, R.string.funny_login_title)
        binding.tvPwdLoginTitle.text = LangUtil.getFunnyString(dialogActivity, R.string.funny_login_title)
        binding.etPhoneField.hint = LangUtil.getFunnyString(dialogActivity, R.string.funny_login_input_field_phone)
        binding.etCodeField.hint = LangUtil.getFunnyString(dialogActivity, R.string.funny_login_input_field_code)
        binding.etPwdAccountField.hint = LangUtil.getFunnyString(dialogActivity, R.string.funny_login_input_field_account)
        binding.etPwdPasswordField.hint = LangUtil.getFunnyString(dialogActivity, R.string.funny_login_input_field_password)
        binding.btnLogin.text = LangUtil.getFunnyString(dialogActivity, R.string.funny_login_title)
        binding.btnPwdLogin.text = LangUtil.getFunnyString(dialogActivity, R.string.funny_login_title)
        binding.tvLoginOtherTitle.text = LangUtil.getFunnyString(dialogActivity, R.string.funny_login_other_method)
        // While a countdown is running, the "Ns" text is kept rather than replaced by the send
        // label.
        if ((viewModel.smsLeftSeconds.value ?: 0) <= 0) {
            binding.btnSendCode.text = LangUtil.getFunnyString(dialogActivity, R.string.funny_login_btn_send_code)
        }
        // Agreement spans are rebuilt because their text comes from the localized HTML string.
        setupSpannableText()
    }

    // ------------------------- 点击事件逻辑 -------------------------

    private fun startPhoneAuthIfNeeded() {
        // Panels are hidden even when auth has already started, so a repeated call still keeps
        // them out of view.
        hideLoginPanelsForPhoneAuth()
        if (phoneAuthStartedForThisDialog) {
            return
        }

        // Set before launching, so any later call for this dialog only hides panels until a
        // relaunch clears the flag.
        phoneAuthStartedForThisDialog = true
        val obj = JSONObject()
        obj.put("type", "手机号一键登录")
        LoginAnalysisReportManager.saveReportButtonClick(
            viewModel.pageNameState.value,
            "手机号一键登录",
            obj.toString()
        )
        hideLoginPanelsForPhoneAuth()
        // Launches one-click auth through the ViewModel as a PHONE_LOGIN third-party auth, passing
        // true as the extra argument.
        viewModel.startThirdPartyAuth(this, AuthCategory.PHONE_LOGIN.key, true)
    }

    private fun setupClickListener() {
        // 返回上一级
        binding.btnBack.setOnClickListener {
            // Back exits through the ViewModel with CANCELLED, not through dismiss directly.
            viewModel.exit(this, LoginViewModel.ResultType.CANCELLED)
        }
        // 退出账号密码登录
        binding.btnPwdBack.setOnClickListener {
            // Returns to the SMS view; the isPasswordLogin observer swaps the panels.
            viewModel.switchPasswordLogin(false)
        }
        // 发送短信验证码
        binding.btnSendCode.setOnClickListener {
            LoginAnalysisReportManager.reportButtonClick(viewModel.pageNameState.value, "发送验证码")
            sendLoginSms()
        }
        // 短信登录按钮
        binding.btnLogin.setOnClickListener {
            login()
        }
        // 密码登录按钮
        binding.btnPwdLogin.setOnClickListener {
            // Password login passes true, so it skips the agreement check entirely.
            login(true)
        }
        // 协议勾选框选择
        binding.cbAgreement.setOnCheckedChangeListener { _, isChecked ->
            viewModel.updateIsAgreementChecked(isChecked)
        }
    }

    /**
     * 发送短信验证码
     */
    private fun sendLoginSms() {
        // Flow: a blank phone warns and stops, then the agreement is checked, and only then is the
        // send request made.
        val phone = binding.etPhoneField.text.toString()
        if (phone.isBlank()) {
            showToast(LangUtil.getFunnyString(dialogActivity, R.string.funny_login_phone_empty))
            binding.etPhoneField.setTextWarning()
            return
        }
        // While an agreement window is pending, further taps are ignored.
        if (isSendSmsAgreementPending) {
            return
        }
        isSendSmsAgreementPending = true
        // Returns true when no confirmation is needed; otherwise a window is shown, and confirming
        // it clears the pending flag and re-enters this method.
        val hasAgreement = checkAgreement {
            isSendSmsAgreementPending = false
            sendLoginSms()
        }
        if (!hasAgreement) {
            return
        }
        isSendSmsAgreementPending = false
        // 调用发送验证码接口
        binding.btnSendCode.apply {
            // The button stays disabled with the "sending" label until smsLeftSeconds emits and
            // its observer rewrites it.
            isEnabled = false
            text = LangUtil.getFunnyString(dialogActivity, R.string.funny_login_btn_sending)
        }
        viewModel.sendSms(this, phone)
    }

    /**
     * 等待协议确认期间再次点击发送验证码需要直接忽略，避免重复弹出协议弹窗。
     */
    private var isSendSmsAgreementPending = false

    /**
     * 登录输入框监听
     */
    private fun setupInputListener() {
        // Every edit is mirrored into the ViewModel LiveData, which drives values such as
        // isLoginButtonEnabled.
        binding.etPhoneField.apply {
            setOnClickListener {
            }
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    viewModel.phone.value = s.toString()
                }
            })
        }
        binding.etCodeField.apply {
            setOnClickListener {
            }
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    viewModel.code.value = s.toString()
                }
            })
        }
        binding.etPwdPasswordField.apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    viewModel.password.value = s.toString()
                }
            })
        }
        binding.etPwdAccountField.apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    viewModel.account.value = s.toString()
                }
            })
        }
    }

    /**
     * 点击登录按钮
     */
    private fun login(ignoreAgreement: Boolean = false) {
        // 检查协议同意状态
        if (!ignoreAgreement && !checkAgreement {
                // After confirmation this re-enters with the default false, so the agreement is
                // checked again and passes once the checkbox value is true.
                login()
            }) return

        // 进行数据检查
        val mAccount: String
        val mPassword: String
        // The field pair depends on the mode: account and password in password mode, phone and SMS
        // code otherwise; both are sent to viewModel.login as the same two arguments.
        if (viewModel.isPasswordLogin.value == true) {
            mAccount = binding.etPwdAccountField.text.toString()
            mPassword = binding.etPwdPasswordField.text.toString()
            if (mAccount.isBlank()) {
                // The empty-account toast reuses the account field's hint string.
                showToast(LangUtil.getFunnyString(dialogActivity, R.string.funny_login_input_field_account))
                binding.etPwdAccountField.setTextWarning()
                return
            }
            if (mPassword.isBlank()) {
                showToast(LangUtil.getFunnyString(dialogActivity, R.string.funny_login_password_empty))
                binding.etPwdPasswordField.setTextWarning()
                return
            }
        } else {
            mAccount = binding.etPhoneField.text.toString()
            mPassword = binding.etCodeField.text.toString()
            if (mAccount.isBlank()) {
                showToast(LangUtil.getFunnyString(dialogActivity, R.string.funny_login_phone_empty))
                binding.etPhoneField.setTextWarning()
                return
            }
            if (mPassword.isBlank()) {
                showToast(LangUtil.getFunnyString(dialogActivity, R.string.funny_login_code_empty))
                binding.etCodeField.setTextWarning()
                return
            }
        }

        // 调用登录接口
        viewModel.login(this, mAccount, mPassword)
    }

    /**
     * 检查是否需要先确认隐私协议
     * @return true 可以继续原操作，false 原操作拦截委托给其他弹窗处理
     */
    private fun checkAgreement(onConfirm: (() -> Unit)?): Boolean {
        // When confirmation is needed, the action is deferred to the alert window: agreeing ticks
        // the checkbox first, then runs onConfirm.
        if (mainlandAgreementPolicy.shouldConfirmBeforeAction()) {
            LoginAnalysisReportManager.reportPageShow("其他登录隐私协议")
            LoginAgreementAlertWindow.show(dialogActivity) {
                LoginAnalysisReportManager.reportButtonClick("其他登录隐私协议", "同意")
                viewModel.updateIsAgreementChecked(true)
                onConfirm?.invoke()
            }
            return false
        }
        return true
    }

    /**
     * 配置协议超链接
     */
    private fun setupSpannableText() {
        // The localized tip is HTML; its URLSpans are swapped for FunnyAgreementSpan with the same
        // range and flags, so taps go to handleLinkClick instead of opening the raw URL.
        val html = LangUtil.getFunnyString(dialogActivity, R.string.funny_login_agreement_tip)
        val spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        val spannable = SpannableStringBuilder(spanned)
        // The spans are collected into an array before the loop, so removing and adding spans
        // while iterating is allowed.
        val urlSpans = spannable.getSpans(0, spanned.length, URLSpan::class.java)
        for (span in urlSpans) {
            val start = spannable.getSpanStart(span)
            val end = spannable.getSpanEnd(span)
            val flags = spannable.getSpanFlags(span)
            spannable.removeSpan(span)
            spannable.setSpan(
                FunnyAgreementSpan { handleLinkClick(span.url) },
                start, end, flags
            )
        }
        binding.tvAgreementTip.text = spannable
        // Inter-character justification is an API 35 feature and is applied only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            binding.tvAgreementTip.justificationMode = Layout.JUSTIFICATION_MODE_INTER_CHARACTER
        }
        // LinkMovementMethod is needed for clickable spans to receive taps; the transparent
        // highlight hides the press colour.
        binding.tvAgreementTip.movementMethod = LinkMovementMethod.getInstance()
        binding.tvAgreementTip.highlightColor = Color.TRANSPARENT
    }

    /**
     * 处理协议链接点击
     * @param url 链接名
     */
    private fun handleLinkClick(url: String) {
        when (url) {
            "funny://user_agreement" -> {
                LoginAnalysisReportManager.reportButtonClick(viewModel.pageNameState.value, "用户协议")
                OpenLinkUtil.open(
                    dialogActivity,
                    AccountManager.getTermsOfUseUrl()
                )
            }

            "funny://privacy_policy" -> {
                LoginAnalysisReportManager.reportButtonClick(viewModel.pageNameState.value, "隐私协议")
                OpenLinkUtil.open(
                    dialogActivity,
                    AccountManager.getPrivacyProtocolUrl()
                )
            }

            "funny://child_privacy" -> {
                LoginAnalysisReportManager.reportButtonClick(viewModel.pageNameState.value, "儿童隐私协议")
                OpenLinkUtil.open(
                    dialogActivity,
                    AccountManager.getChildProtocolUrlUrl()
                )
            }
        }
    }

    /**
     * 配置第三方登陆入口
     */
    private fun setupLoginMethod() {
        // The other-methods area stays hidden unless at least one enabled option exists.
        binding.clLoginOther.gone()
        // 获取可用登录方式
        val option = buildLoginOptionMap()
        // 根据可用登录方式同步协议文案底部间距
        LoginAgreementBottomSpacing.sync(binding.clAgreement, option.isEmpty())
        // 如果无可用登录方式，显示登录面板
        if (option.isEmpty()) {
            Logger.logDebug("可用登录渠道为空", TAG)
            // With no options, the SMS panel is shown directly and no option list is published, so
            // the observer keeps the empty map set in onCreate.
            viewModel.updatePanelVisibleState(true)
            return
        }

        // 显示“其他登录方式”的布局容器区
        binding.clLoginOther.visible()
        // Publishing triggers the loginMethodState observer, which builds the buttons and may
        // launch one-click auth.
        viewModel.updateLoginMethodState(option)
    }

    /**
     * 按配置中心顺序装配登录选项
     */
    private fun buildLoginOptionMap(): SortedMap<Int, LoginOption> {
        // Keys are the display index, so options come out in ascending order; two items with the
        // same index keep only the later one. Example: indexes 2, 0, 2 give two entries, 0 and the
        // second 2.
        val option = sortedMapOf<Int, LoginOption>()
        for (optionItem in AppConfigManager.getAuthItemList()) {
            if (!optionItem.enable) {
                continue
            }
            // 微信同步方式
            if (optionItem.category == AuthCategory.WECHAT.key) {
                // The WeChat item's mini-game sync setting is forwarded even when the item ends up
                // without a slot.
                viewModel.updateIsWXMiniGameSyncEnable(optionItem.miniGameUnionEnable)
            }
            // An index of -1 places the option only when MockHelper returns a mock slot other than
            // -1; otherwise the option is dropped.
            if (optionItem.index == -1) {
                // 预览模拟入口
                val mockIndex = MockHelper.getMockedLoginOptionIndex(optionItem.category)
                if (mockIndex != -1) {
                    option[mockIndex] = LoginOption(optionItem)
                }
            } else {
                option[optionItem.index] = LoginOption(optionItem)

            }
        }
        return option
    }

    /**
     * 登录方式按钮点击事件。
     *
     * @param v 被点击的登录方式 View。
     */
    override fun onClick(v: View?) {
        // 将传入的通用 View 转换为预期的 LoginOptionView
        val loginOptionView = (v as? LoginOptionView) ?: return

        // 处理 账号密码登录 类型 (点击后切换内部视图)
        if (loginOptionView.category == AuthCategory.ACCOUNT_PASSWORD.key) {
            // The account/password option only toggles the internal view, with a null value
            // treated as false; no auth is started.
            val isPwdLogin = viewModel.isPasswordLogin.value ?: false
            viewModel.switchPasswordLogin(!isPwdLogin)
            return
        }

        if (loginOptionView.category == AuthCategory.PHONE_LOGIN.key) {
            // A tap on phone login clears any route skip before auth starts, so the phone-auth
            // observers treat it as a live flow.
            activateManualPhoneAuthFromSkippedRoute()
        }
        // If the option needs confirmation and it is pending, return now; agreeing later starts
        // the same auth directly.
        if (LoginAgreementPolicy.shouldConfirmBeforeLoginOption(loginOptionView.category)
            && !checkAgreement {
                // 同意隐私协议后继续走原有认证逻辑。
                viewModel.startThirdPartyAuth(this, loginOptionView.category)
            }) {
            return
        }
        // 显示 Loading
        viewModel.updateLoadingState(true)
        // 交由 ViewModel / Manager 进行第三方鉴权
        viewModel.startThirdPartyAuth(this, loginOptionView.category)
    }

    /**
     * 用户显式点击“手机号一键登录”时，必须把恢复期间的跳过标记统一清掉。
     */
    private fun activateManualPhoneAuthFromSkippedRoute() {
        skipPhoneAuth = false
        phoneAuthInProgress = true
        phoneAuthRestoreRestartRequested = false
        viewModel.updateIsPhoneAuthInProgress(true)
        hideLoginPanelsForPhoneAuth()
    }


    /**
     * 收口登录页完成态，并统一执行关闭回调。
     */
    private fun completeAndDismiss() {
        // Completion is recorded once, but dismiss runs on every call.
        if (!isCompleted) {
            isCompleted = true
            LoginCoreManager.updateLoginProcess()
            onCloseRequested()
        }
        dismiss()
    }

    private fun removeViewModelObservers() {
        // Nothing was observed if onCreate never reached the ViewModel.
        if (!::viewModel.isInitialized) return

        // Every LiveData observed in setupViewModel and setupCommonViewModel is cleared here,
        // because the owner is the host Activity and would otherwise keep the observers alive past
        // the dialog.
        viewModel.isAgreementChecked.removeObservers(lifecycleOwner)
        viewModel.loadingState.removeObservers(lifecycleOwner)
        viewModel.invitationCodeState.removeObservers(lifecycleOwner)
        viewModel.invitationLoginCompleted.removeObservers(lifecycleOwner)
        viewModel.isPasswordLogin.removeObservers(lifecycleOwner)
        viewModel.smsLeftSeconds.removeObservers(lifecycleOwner)
        viewModel.panelVisibleState.removeObservers(lifecycleOwner)
        viewModel.isPhoneAuthInProgress.removeObservers(lifecycleOwner)
        viewModel.loginMethodState.removeObservers(lifecycleOwner)
        viewModel.isLoginButtonEnabled.removeObservers(lifecycleOwner)
        viewModel.isPwdLoginButtonEnabled.removeObservers(lifecycleOwner)
    }

    override fun cancel() {
        // While the invitation-code overlay is visible, implicit cancellation is ignored so the
        // code flow is not cut off.
        if (::viewModel.isInitialized) {
            val invitationState = viewModel.invitationCodeState.value
            if (invitationState?.isVisible == true) {
                Logger.logInfo("LoginDialog=>cancel - invitation code page ignores implicit dialog cancellation")
                return
            }
        }
        super.cancel()
    }

    /**
     * 关闭时解绑邀请码流程，并释放控制器、观察者与 loading 浮层。
     */
    override fun dismiss() {
        // Teardown mirrors onCreate: the listener, the lifecycle observer, the invitation flow,
        // the controllers, the observers and the loading overlay are released before the window
        // closes.
        LangUtil.removeLanguageChangeListener(languageChangeListener)
        lifecycleOwner.lifecycle.removeObserver(hostResumeObserver)
        viewModel.unbindInvitationCodeFlow()
        invitationCodeController?.detach()
        invitationCodeController = null
        overseaController?.dispose()
        overseaController = null
        overseaBinding = null
        removeViewModelObservers()
        dismissLoadingDialog()
        super.dismiss()
    }
}
