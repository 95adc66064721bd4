/*
 * Drives the SDK login screen: it holds the form fields and UI flags as LiveData, sends
 * verification codes, and runs code, password, guest and third-party logins. Every successful path
 * ends in LoginManager.verifyInnerTokenFlow, whose success calls exit with SUCCESS; exit reports
 * to the ILoginCallback given to setupLoginCallback and closes the host. Failures go through
 * loginFailed, which clears the loading flag and toasts only when a host is passed. The view model
 * also observes the invitation-code flow: bindInvitationCodeFlow registers it with
 * InvitationCodeFlowManager, onCleared unregisters it, and state from that flow is posted rather
 * than set.
 */
package com.belletec.sdk.login.viewmodel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.callback.ILoginCallback
import com.belletec.sdk.core.enums.AuthCategory
import com.belletec.sdk.core.enums.CodeAction
import com.belletec.sdk.core.enums.CodeCategory
import com.belletec.sdk.core.interfaces.IHttpListener
import com.belletec.sdk.core.login.LoginAnalysisReportManager
import com.belletec.sdk.core.login.invitation.InvitationCodeFlowManager
import com.belletec.sdk.core.login.invitation.InvitationCodeFlowObserver
import com.belletec.sdk.core.login.invitation.InvitationCodeUiState
import com.belletec.sdk.core.login.observer.LoginObservable
import com.belletec.sdk.core.login.request.PostLoginWithCodeRequest
import com.belletec.sdk.core.login.request.PostLoginWithPasswordRequest
import com.belletec.sdk.core.login.request.PostSendSmsCodeRequest
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.manager.login.AccountManager
import com.belletec.sdk.core.manager.login.LoginManager
import com.belletec.sdk.core.manager.login.PhoneAuthDelegateManager
import com.belletec.sdk.core.manager.login.ThirdSDKAuthManager
import com.belletec.sdk.core.model.login.LoginResultModel
import com.belletec.sdk.core.model.login.OAuth2Token
import com.belletec.sdk.core.model.login.UserProfile
import com.belletec.sdk.core.network.RequestHttpManager
import com.belletec.sdk.core.utils.CountDownUtil
import com.belletec.sdk.core.utils.JSONTool
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.login.LoginViewHost
import com.belletec.sdk.login.thirdparty.BaseAuth
import com.belletec.sdk.login.thirdparty.DouyinAuth
import com.belletec.sdk.login.thirdparty.FacebookAuth
import com.belletec.sdk.login.thirdparty.GoogleAuth
import com.belletec.sdk.login.thirdparty.PhoneAuth
import com.belletec.sdk.login.thirdparty.QQAuth
import com.belletec.sdk.login.thirdparty.TapTapAuth
import com.belletec.sdk.login.thirdparty.TwitterAuth
import com.belletec.sdk.login.thirdparty.WeChatAuth
import com.belletec.sdk.login.thirdparty.interfaces.IThirdPartyResult
import com.belletec.sdk.login.thirdparty.model.LoginOption
import com.belletec.sdk.resource.R
import org.json.JSONObject
import java.util.HashMap
import java.util.SortedMap
import kotlin.random.Random

/**
 * Implements InvitationCodeFlowObserver so that InvitationCodeFlowManager can push submit state
 * and finished invitation logins into LiveData; the callback field is shared by every login path
 * and dropped whenever exit finishes.
 */
class LoginViewModel : ViewModel(), InvitationCodeFlowObserver {

    /**
     * Built on viewModelScope; started by startCountdown after a code is sent, and stopped on a
     * failed send and in every exit path.
     */
    internal val countdownUtil: CountDownUtil = CountDownUtil(viewModelScope)

    private val _loginParams = MutableLiveData<HashMap<String, Any>>()
    /**
     * Set by setupLoginCallback and nulled by exit, so once exit has run, any later result is
     * delivered to no one until a new callback is set.
     */
    private var callback: ILoginCallback? = null

    val phone = MutableLiveData("")
    val code = MutableLiveData("")
    val account = MutableLiveData("")
    val password = MutableLiveData("")

    /**
     * True only when both phone and code are non-blank; each source recomputes from its own new
     * value plus the other field's current value, e.g. phone "abc" with code "" gives false, and
     * typing "1" into code then gives true.
     */
    val isLoginButtonEnabled: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        addSource(phone) { startPhone ->
            value = startPhone.isNotBlank() && code.value?.isNotBlank() == true
        }
        addSource(code) { startCode ->
            value = startCode.isNotBlank() && phone.value?.isNotBlank() == true
        }
    }

    /**
     * Same rule for the password form: the lambda parameters named startPhone and startCode
     * receive the account and password values respectively.
     */
    val isPwdLoginButtonEnabled: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        addSource(account) { startPhone ->
            value = startPhone.isNotBlank() && password.value?.isNotBlank() == true
        }
        addSource(password) { startCode ->
            value = startCode.isNotBlank() && account.value?.isNotBlank() == true
        }
    }

    /**
     * Read by startThirdPartyAuth, which passes an empty HashMap to the auth when nothing has been
     * set here.
     */
    val loginParams: MutableLiveData<HashMap<String, Any>>
        get() = _loginParams

    /**
     * Starts as the code-login title; switchPasswordLogin flips it, and its current value tags the
     * analytics reports sent by login, guestLogin, startThirdPartyAuth and exit.
     */
    private val _pageNameState = MutableLiveData<String>("验证码登录")
    val pageNameState: MutableLiveData<String> get() = _pageNameState

    private val _loginMethodState = MutableLiveData<SortedMap<Int, LoginOption>>()
    val loginMethodState: MutableLiveData<SortedMap<Int, LoginOption>> get() = _loginMethodState

    private val _panelVisibleState = MutableLiveData<Boolean>()
    val panelVisibleState: MutableLiveData<Boolean> get() = _panelVisibleState

    private val _isPhoneLogin = MutableLiveData<Boolean>()
    val isPhoneLogin: MutableLiveData<Boolean> get() = _isPhoneLogin

    /**
     * Starts false; true while the one-tap phone auth page is running, and kept true when a
     * failure or cancel arrives during a page restore.
     */
    private val _isPhoneAuthInProgress = MutableLiveData<Boolean>(false)
    val isPhoneAuthInProgress: MutableLiveData<Boolean> get() = _isPhoneAuthInProgress

    /**
     * Null until the first update; loginFailed, the token-verification callbacks,
     * onInvitationCodeStateChanged and exit all set it back to false.
     */
    private val _loadingState = MutableLiveData<Boolean>()
    val loadingState: MutableLiveData<Boolean> get() = _loadingState

    private val _invitationCodeState = MutableLiveData<InvitationCodeUiState?>()
    val invitationCodeState: MutableLiveData<InvitationCodeUiState?> get() = _invitationCodeState

    private val _invitationLoginCompleted = MutableLiveData<Pair<OAuth2Token, UserProfile>?>()
    val invitationLoginCompleted: MutableLiveData<Pair<OAuth2Token, UserProfile>?> get() = _invitationLoginCompleted

    private val _isPasswordLogin = MutableLiveData<Boolean>()
    val isPasswordLogin: MutableLiveData<Boolean> get() = _isPasswordLogin

    private val _isWXMiniGameSyncEnable = MutableLiveData<Boolean?>()
    val isWXMiniGameSyncEnable: MutableLiveData<Boolean?> get() = _isWXMiniGameSyncEnable

    /**
     * Positive values are remaining countdown seconds; after a countdown ends or a send fails it
     * holds a negative value between -1000 and -1.
     */
    private val _smsLeftSeconds = MutableLiveData<Int>()
    val smsLeftSeconds: MutableLiveData<Int> get() = _smsLeftSeconds

    private val _isAgreementChecked = MutableLiveData<Boolean>()
    val isAgreementChecked: MutableLiveData<Boolean> get() = _isAgreementChecked

    /**
     * 设置协议是否同意
     */
    fun updateIsAgreementChecked(state: Boolean) {
        _isAgreementChecked.value = state
    }

    /**
     * 更新登录参数
     */
    fun updateLoginParams(params: HashMap<String, Any>) {
        _loginParams.value = params
    }

    /**
     * 更新登录方式状态
     */
    fun updateLoginMethodState(state: SortedMap<Int, LoginOption>) {
        _loginMethodState.value = state
    }

    /**
     * 更新登录面板可见状态
     */
    fun updatePanelVisibleState(state: Boolean) {
        _panelVisibleState.value = state
    }

    /**
     * 更新手机号登录状态
     */
    fun updateIsPhoneLogin(state: Boolean) {
        _isPhoneLogin.value = state
    }

    /**
     * 更新手机号一键登录授权页调用中的状态。
     */
    fun updateIsPhoneAuthInProgress(state: Boolean) {
        _isPhoneAuthInProgress.value = state
    }

    /**
     * 更新小游戏同步
     */
    fun updateIsWXMiniGameSyncEnable(state: Boolean) {
        _isWXMiniGameSyncEnable.value = state
    }

    /**
     * Clears both phone flags together, so the one-tap page is neither selected nor marked in
     * progress.
     */
    fun resetPhoneLoginState() {
        _isPhoneLogin.value = false
        _isPhoneAuthInProgress.value = false
    }

    /**
     * 更新加载状态
     */
    fun updateLoadingState(state: Boolean) {
        _loadingState.value = state
    }

    /**
     *  切换密码登录
     */
    fun switchPasswordLogin(state: Boolean) {
        // The title is updated before the report below, so switching to true reports page "密码登录"
        // with the label "切换为密码登录".
        if (state) {
            _pageNameState.value = "密码登录"
        } else {
            _pageNameState.value = "验证码登录"
        }
        LoginAnalysisReportManager.reportButtonClick(_pageNameState.value, "切换为${_pageNameState.value}")
        // Set last; login reads this flag to pick the password request or the code request.
        _isPasswordLogin.value = state
    }

    /**
     * 更新当前登录页面标题
     */
    fun updatePageName(pageName: String) {
        _pageNameState.value = pageName
    }

    /**
     * 更新短信验证码剩余时间
     */
    fun updateSmsLeftSeconds(second: Int) {
        _smsLeftSeconds.value = second
    }

    /**
     * 设置登录回调
     */
    fun setupLoginCallback(callback: ILoginCallback?) {
        this.callback = callback
    }

    /**
     * 发送验证码
     * @param host 登录界面宿主
     * @param phone 账号（手机号或邮箱）
     */
    fun sendSms(host: LoginViewHost, phone: String) {
        // Mainland builds send a phone code, others an email code; the same phone argument is used
        // as the account in both cases.
        val codeCategory = if (GlobalManager.isMainLand()) CodeCategory.PHONE else CodeCategory.EMAIL
        // Used only for the analytics reports in the two callbacks below, not for the request
        // itself.
        val exchangeObj = JSONObject().apply {
            put("account", phone)
            put("code_category", codeCategory.id)
            put("code_action", CodeAction.LOGIN.id)
        }
        val request = PostSendSmsCodeRequest(phone, CodeAction.LOGIN, codeCategory)
        RequestHttpManager.request(request, object : IHttpListener {
            override fun onSuccess(code: Int, response: String, headers: HashMap<String, Any>) {
                LoginAnalysisReportManager.reportButtonClickRes("验证码登录", "发送验证码", exchangeObj.toString(), 200, "{}")
                // The 60-second countdown starts only after the server accepts the send.
                startCountdown(60)
            }

            override fun onFailure(serviceError: BaseServiceError, headers: HashMap<String, Any>) {
                // Reports the server code and message; the toast below falls back to a localized
                // string when the message is empty.
                LoginAnalysisReportManager.reportButtonClickRes("验证码登录", "发送验证码", exchangeObj.toString(), serviceError.code, serviceError.message.ifEmpty { serviceError.message })
                val errorMsg = serviceError.message.ifEmpty {
                    LangUtil.getFunnyString(host.getHostActivity(), R.string.funny_login_sending_failed)
                }
                host.showToast(errorMsg)
                // Stops any running countdown so a stale tick cannot overwrite the reset value set
                // next.
                countdownUtil.stop()
                // Random.nextInt(1000) returns 0 to 999, so the published value lies between -1
                // and -1000.
                _smsLeftSeconds.value = -1 - Random.nextInt(1000)
            }
        })
    }

    /**
     * 登录
     */
    fun login(host: LoginViewHost, phone: String, code: String) {
        val exchangeObj = JSONObject().apply {
            put("account", phone)
        }
        // Only an explicit true selects the password branch, where the code argument is sent as
        // the password; false or null (never switched) uses code login.
        if (_isPasswordLogin.value == true) {
            updateLoadingState(true)
            val request = PostLoginWithPasswordRequest(phone, code)
            RequestHttpManager.request(request, object : IHttpListener {
                override fun onSuccess(code: Int, response: String, headers: HashMap<String, Any>) {
                    Logger.logInfo("loginWithPassword - onResponse - code:$code, response:$response, headers:$headers", TAG)
                    // Password and code logins share loginSuccess, which parses the body and
                    // continues into token verification.
                    loginSuccess(host, response)
                }

                override fun onFailure(serviceError: BaseServiceError, headers: HashMap<String, Any>) {
                    LoginAnalysisReportManager.reportButtonClickResClear(serviceError.code, serviceError.message.ifEmpty { serviceError.message })
                    loginFailed(host, serviceError)
                }
            })
        } else {
            // The verification code is added to the analytics payload only in the code branch.
            exchangeObj.put("code", code)
            updateLoadingState(true)
            val request = PostLoginWithCodeRequest(phone, code)
            RequestHttpManager.request(request, object : IHttpListener {
                override fun onSuccess(code: Int, response: String, headers: HashMap<String, Any>) {
                    Logger.logInfo("loginWithCode - onResponse - code:$code, response:$response, headers:$headers", TAG)
                    loginSuccess(host, response)
                }

                override fun onFailure(serviceError: BaseServiceError, headers: HashMap<String, Any>) {
                    LoginAnalysisReportManager.reportButtonClickResClear(serviceError.code, serviceError.message.ifEmpty { serviceError.message })
                    loginFailed(host, serviceError)
                }
            })
        }
        // Sent right after the request is dispatched, without waiting for its response, and tagged
        // with the title current at call time.
        LoginAnalysisReportManager.reportButtonClick(_pageNameState.value, "登录", exchangeObj.toString(), true)
    }

    /**
     * 游客登录
     */
    fun guestLogin(host: LoginViewHost) {
        updateLoadingState(true)
        LoginAnalysisReportManager.reportButtonClick(_pageNameState.value, "游客登录", "{}", true)
        // Guest success goes straight to token verification with the guest access token; it does
        // not pass through completeLoginWithResult, so this method neither stores the result in
        // AccountManager nor notifies LoginObservable itself.
        LoginManager.guestLoginStart(
            host.getHostActivity(),
            false,
            { _, resultModel, _ ->
                verifyInnerTokenFlow(host, false, resultModel.accessToken)
            },
            { serviceError ->
                LoginAnalysisReportManager.reportButtonClickResClear(serviceError.code, serviceError.message.ifEmpty { serviceError.message })
                // Guest failures report and toast like the form logins.
                loginFailed(host, serviceError)
            })
    }

    /**
     * 根据登录方式开始第三方登录。
     */
    fun startThirdPartyAuth(host: LoginViewHost, category: Int, silence: Boolean = false) {
        // Loading is shown before the category is matched; the unknown-category branch turns it
        // back off before returning.
        updateLoadingState(true)
        val exchangeObj = JSONObject()
        val auth: BaseAuth = when (category) {
            AuthCategory.PHONE_LOGIN.key -> {
                exchangeObj.put("type", "手机号一键登录")
                LoginAnalysisReportManager.reportButtonClick(_pageNameState.value, "手机号一键登录", exchangeObj.toString(), true)
                updateIsPhoneAuthInProgress(true)
                // Passes the current agreement flag, with null counting as false; the auth's
                // callback writes its boolean back into isAgreementChecked.
                PhoneAuth(_isAgreementChecked.value == true) { success ->
                    updateIsAgreementChecked(success)
                }
            }

            AuthCategory.WECHAT.key -> {
                exchangeObj.put("type", "微信登录")
                LoginAnalysisReportManager.reportButtonClick(_pageNameState.value, "微信登录", exchangeObj.toString(), true)
                // The mini game sync flag is passed with null counting as false.
                WeChatAuth(_isWXMiniGameSyncEnable.value == true)
            }

            AuthCategory.QQ.key -> {
                exchangeObj.put("type", "QQ登录")
                LoginAnalysisReportManager.reportButtonClick(_pageNameState.value, "QQ登录", exchangeObj.toString(), true)
                QQAuth()
            }

            AuthCategory.TAP_TAP.key -> {
                exchangeObj.put("type", "TapTap登录")
                LoginAnalysisReportManager.reportButtonClick(_pageNameState.value, "TapTap登录", exchangeObj.toString(), true)
                TapTapAuth()
            }

            AuthCategory.DOUYIN.key -> {
                exchangeObj.put("type", "抖音登录")
                LoginAnalysisReportManager.reportButtonClick(_pageNameState.value, "抖音登录", exchangeObj.toString(), true)
                DouyinAuth()
            }

            AuthCategory.FACEBOOK.key -> {
                exchangeObj.put("type", "Facebook登录")
                LoginAnalysisReportManager.reportButtonClick(_pageNameState.value, "Facebook登录", exchangeObj.toString(), true)
                FacebookAuth()
            }

            AuthCategory.TWITTER.key -> {
                exchangeObj.put("type", "Twitter登录")
                LoginAnalysisReportManager.reportButtonClick(_pageNameState.value, "Twitter登录", exchangeObj.toString(), true)
                TwitterAuth()
            }

            AuthCategory.GOOGLE.key -> {
                exchangeObj.put("type", "Google Play登录")
                LoginAnalysisReportManager.reportButtonClick(_pageNameState.value, "Google Play登录", exchangeObj.toString(), true)
                GoogleAuth()
            }

            else -> {
                // An unknown category starts no auth: the panel is shown again, loading is cleared
                // and the method returns without any callback.
                Logger.logError("未知的登录方式", TAG)
                updatePanelVisibleState(true)
                updateLoadingState(false)
                return
            }
        }
        // Only the one-tap phone path hides the panel, and only after the when has produced an
        // auth.
        if (category == AuthCategory.PHONE_LOGIN.key) {
            // 手机号一键登录时隐藏登录面板。
            updatePanelVisibleState(false)
        }
        // The loginParams value is read at start time; later updates do not reach this auth.
        auth.start(host.getHostActivity(), _loginParams.value ?: HashMap(), object : IThirdPartyResult {
            override fun onSuccess(resultModel: LoginResultModel) {
                // The in-progress flag is cleared only for phone auth; every auth then continues
                // through completeLoginWithResult.
                if (auth is PhoneAuth) {
                    updateIsPhoneAuthInProgress(false)
                }
                completeLoginWithResult(host, resultModel)
            }

            override fun onFailed(code: Int, msg: String) {
                // While the phone auth page is being restored, a failure is absorbed: no report
                // and no toast, the flag stays true, loading stops and the panel remains hidden.
                if (shouldKeepPanelHiddenForPhoneAuthRestore(auth)) {
                    updateIsPhoneAuthInProgress(true)
                    updateLoadingState(false)
                    updatePanelVisibleState(false)
                    return
                }
                if (auth is PhoneAuth) {
                    updateIsPhoneAuthInProgress(false)
                }
                LoginAnalysisReportManager.reportButtonClickResClear(code, msg)
                // A silent start that fails with SILENCE_FAILURE goes through loginFailed without
                // a host, so loading is cleared but no toast is shown; any other code toasts even
                // when silence is set.
                if (silence && code == ThirdSDKAuthManager.AuthCode.SILENCE_FAILURE.code) {
                    loginFailed(null, BaseServiceError(code, msg))
                } else {
                    loginFailed(host, BaseServiceError(code, msg))
                }
                // The panel is shown again after any failure that reaches this point.
                updatePanelVisibleState(true)
            }

            override fun onCancel() {
                // The same restore check as onFailed, so a cancel during a page restore also
                // leaves the panel hidden.
                if (shouldKeepPanelHiddenForPhoneAuthRestore(auth)) {
                    updateIsPhoneAuthInProgress(true)
                    updateLoadingState(false)
                    updatePanelVisibleState(false)
                    Logger.logInfo("手机号一键登录恢复中，忽略取消并保持登录面板隐藏", TAG)
                    return
                }
                if (auth is PhoneAuth) {
                    updateIsPhoneAuthInProgress(false)
                }
                // A normal cancel only clears loading and shows the panel again; it sends no
                // report, no toast and nothing to the callback.
                updateLoadingState(false)
                updatePanelVisibleState(true)
                Logger.logInfo("登录已取消", TAG)
            }
        })
    }

    /**
     * True only for PhoneAuth while PhoneAuthDelegateManager reports a page restore; both onFailed
     * and onCancel use it.
     */
    internal fun shouldKeepPanelHiddenForPhoneAuthRestore(auth: BaseAuth): Boolean {
        return auth is PhoneAuth && PhoneAuthDelegateManager.isRestoringAuthPage()
    }

    /**
     * completeLoginWithResult accepts a null model, in which case verification runs with an empty
     * token.
     */
    private fun loginSuccess(host: LoginViewHost, response: String) {
        val resultModel = JSONTool.fromJson(response, LoginResultModel::class.java)
        completeLoginWithResult(host, resultModel)
    }

    fun bindInvitationCodeFlow() {
        InvitationCodeFlowManager.bind(this)
    }

    fun unbindInvitationCodeFlow() {
        InvitationCodeFlowManager.unbind(this)
    }

    fun updateInvitationCode(code: String) {
        InvitationCodeFlowManager.updateCode(code)
    }

    fun submitInvitationCode() {
        InvitationCodeFlowManager.submit()
    }

    /**
     * Cancels the flow first, then exit with CANCELLED closes the UI and notifies observers and
     * the callback.
     */
    fun cancelInvitationCode(host: LoginViewHost) {
        InvitationCodeFlowManager.cancel()
        exit(host, ResultType.CANCELLED)
    }

    /**
     * Returns to code login with the panel visible; switchPasswordLogin(false) also sends a switch
     * report.
     */
    fun switchInvitationAccount() {
        InvitationCodeFlowManager.switchAccount()
        updateLoadingState(false)
        updateIsPhoneLogin(false)
        updateIsPhoneAuthInProgress(false)
        switchPasswordLogin(false)
        updatePanelVisibleState(true)
    }

    /**
     * The state is posted; loading follows isSubmitting, so a null state turns loading off.
     */
    override fun onInvitationCodeStateChanged(state: InvitationCodeUiState?) {
        _invitationCodeState.postValue(state)
        updateLoadingState(state?.isSubmitting == true)
    }

    /**
     * Posted as a pair; the UI resets it to null through clearInvitationLoginCompleted.
     */
    override fun onInvitationCodeLoginCompleted(oauth2: OAuth2Token, userProfile: UserProfile) {
        _invitationLoginCompleted.postValue(oauth2 to userProfile)
    }

    fun clearInvitationLoginCompleted() {
        _invitationLoginCompleted.value = null
    }

    /**
     * The model is stored and broadcast only when present; verification then runs with its access
     * token, or an empty string when the model is null.
     */
    fun completeLoginWithResult(host: LoginViewHost, resultModel: LoginResultModel?) {
        if (resultModel != null) {
            AccountManager.updateLoginResultModel(resultModel)
            LoginObservable.notifyLoginSuccess(resultModel)
        }
        val token = resultModel?.accessToken ?: ""
        verifyInnerTokenFlow(host, false, token)
        Logger.logInfo("loginSuccess - resultModel:$resultModel", TAG)
    }

    /**
     * 登录失败
     */
    internal fun loginFailed(host: LoginViewHost? = null, serviceError: BaseServiceError) {
        // Loading is always cleared; the formatter maps the error code and message to a string
        // resource id plus format args for the toast.
        updateLoadingState(false)
        host?.let { loginHost ->
            val toastMessage = LoginFailedToastMessageFormatter.format(serviceError.code, serviceError.message)
            loginHost.showToast(
                LangUtil.getFunnyString(
                    loginHost.getHostActivity(),
                    toastMessage.messageResId,
                    *toastMessage.args
                )
            )
        }
    }

    /**
     * 校验内部token
     */
    private fun verifyInnerTokenFlow(host: LoginViewHost, quickLoginFlag: Boolean = false, token: String = "") {
        // Only success leads to exit; failure and cancel just stop loading and log, leaving the
        // login UI open and the callback in place.
        LoginManager.verifyInnerTokenFlow(host.getHostActivity(), quickLoginFlag, token, object : ILoginCallback {
            override fun onSuccess(oauth2: OAuth2Token, userProfile: UserProfile) {
                updateLoadingState(false)
                exit(host, ResultType.SUCCESS, oauth2, userProfile)
            }

            override fun onFail(code: Int, message: String) {
                updateLoadingState(false)
                Logger.logInfo("verifyInnerTokenFlow - onFailure - code:$code, message:$message", TAG)
            }

            override fun onCancel(code: Int, message: String) {
                updateLoadingState(false)
                Logger.logInfo("verifyInnerTokenFlow - onCancel - code:$code, message:$message", TAG)
            }
        })
    }

    /**
     * Selects which callback method exit calls and whether observers are notified of failure or
     * cancel.
     */
    enum class ResultType {
        SUCCESS, FAILED, CANCELLED
    }

    /**
     * 开始倒计时
     */
    fun startCountdown(countDownSecond: Int) {
        // Runs a finite countdown: each tick publishes the remaining seconds, and the finish
        // publishes a negative value between -1 and -1000.
        countdownUtil.startCountdown(
            seconds = countDownSecond,
            repeat = false,
            onTick = {
                _smsLeftSeconds.value = it
            },
            onEnd = {
                _smsLeftSeconds.value = -1 - Random.nextInt(1000)
            },
        )
    }

    /**
     * Unregisters from InvitationCodeFlowManager so the manager stops calling this observer once
     * the view model is cleared.
     */
    override fun onCleared() {
        unbindInvitationCodeFlow()
        super.onCleared()
    }

    /**
     * 返回登录结果
     * @param type 登录结果类型
     * @param oAuth2Token OAuth2令牌
     * @param userProfile 用户信息
     */
    fun exit(
        host: LoginViewHost,
        type: ResultType,
        oAuth2Token: OAuth2Token = OAuth2Token(),
        userProfile: UserProfile = UserProfile()
    ) {
        // Runs first for every result type.
        LoginManager.dismissLoadingOnLoginUiClosed()
        when (type) {
            ResultType.SUCCESS -> {
                callback?.onSuccess(oAuth2Token, userProfile)
            }

            ResultType.FAILED -> {
                // Observers and the callback get the same failure code and localized message; the
                // shared teardown below then runs.
                LoginObservable.notifyLoginFailed(
                    ThirdSDKAuthManager.AuthCode.FAILURE.code,
                    LangUtil.getFunnyString(host.getHostActivity(), R.string.funny_login_failed)
                )
                callback?.onFail(
                    ThirdSDKAuthManager.AuthCode.FAILURE.code,
                    LangUtil.getFunnyString(host.getHostActivity(), R.string.funny_login_failed)
                )
            }

            ResultType.CANCELLED -> {
                // The callback is copied and the field cleared before the UI closes and onCancel
                // runs, so a re-entrant exit from onCancel finds no callback.
                val pendingCallback = callback
                updateLoadingState(false)
                callback = null
                countdownUtil.stop()
                host.closeLogin()
                LoginAnalysisReportManager.reportButtonClick(_pageNameState.value, "关闭")
                LoginObservable.notifyLoginCancelled()
                pendingCallback?.onCancel(
                    ThirdSDKAuthManager.AuthCode.CANCEL.code,
                    LangUtil.getFunnyString(host.getHostActivity(), R.string.funny_login_cancelled)
                )
                // Returns early because the teardown was already done in this branch.
                return
            }
        }
        // Shared teardown for SUCCESS and FAILED: loading off, callback dropped, countdown stopped
        // and the login UI closed.
        updateLoadingState(false)
        callback = null
        countdownUtil.stop()
        host.closeLogin()
    }

    companion object {
        /**
         * Tag passed to every Logger call in this class.
         */
        private const val TAG = "LoginViewModel"
    }
}
