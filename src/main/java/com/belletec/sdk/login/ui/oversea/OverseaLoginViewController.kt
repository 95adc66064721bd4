/*
 * Drives the overseas login screen, which is five included layouts where exactly one is visible at
 * a time: the main page, email+password login, email+code login, register, and retrieve password.
 * The `currentPage` field is the shared state that almost every helper reads to decide which
 * layout's fields and buttons to use. `setup` must run first: it fills localized text, wires click
 * listeners, builds the third-party buttons, starts observing the login code countdown, and shows
 * the default page. Login actions go to `LoginViewModel`, while register and retrieve-password
 * actions go to a lazily obtained `RegViewModel`. `dispose` detaches both countdown observers.
 */
package com.belletec.sdk.login.ui.oversea

import android.app.Activity
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.belletec.sdk.core.enums.AuthCategory
import com.belletec.sdk.core.enums.CodeAction
import com.belletec.sdk.core.login.LoginAnalysisReportManager
import com.belletec.sdk.core.manager.AppConfigManager
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.login.LoginViewHost
import com.belletec.sdk.login.databinding.ActivityFunnyOverseaLoginBinding
import com.belletec.sdk.login.thirdparty.model.LoginOption
import com.belletec.sdk.login.thirdparty.view.LoginOptionView
import com.belletec.sdk.login.utils.MockHelper
import com.belletec.sdk.login.viewmodel.LoginViewModel
import com.belletec.sdk.login.viewmodel.RegViewModel
import com.belletec.sdk.resource.R

/**
 * All user-facing messages go through the injected `showToast` callback, and `host` is passed on
 * to view-model calls that finish or cancel the login.
 */
class OverseaLoginViewController(
    private val activity: Activity,
    private val host: LoginViewHost,
    private val lifecycleOwner: LifecycleOwner,
    private val viewModel: LoginViewModel,
    private val binding: ActivityFunnyOverseaLoginBinding,
    private val showToast: (String) -> Unit
) {
    companion object {
        private const val TAG = "OverseaLoginViewController"
        /**
         * Only enabled auth items whose category key is in this set become buttons on the main
         * page; other categories from the app config are skipped.
         */
        private val overseaThirdPartyCategories = setOf(
            AuthCategory.FACEBOOK.key,
            AuthCategory.GOOGLE.key,
            AuthCategory.TWITTER.key
        )
        /**
         * These page names are sent both to `viewModel.updatePageName` and to
         * `LoginAnalysisReportManager.reportPageShow`.
         */
        private const val PAGE_OVERSEA_MAIN = "海外登录首页"
        private const val PAGE_EMAIL_PASSWORD = "邮箱密码登录"
        private const val PAGE_EMAIL_CODE = "邮箱验证码登录"
        private const val PAGE_REGISTER = "海外注册"
        private const val PAGE_RETRIEVE_PASSWORD = "海外找回密码"
    }

    /**
     * This field is read by the field and button helpers, by `regSmsObserver`, and by the
     * email-copy helpers, so it must always match the layout that is currently visible.
     */
    private var currentPage: OverseaLoginPageState = OverseaLoginPageState.default()

    /**
     * This is created on first access through the host's ViewModelStoreOwner; `setup` triggers
     * that via `refreshLocalizedText`. Register and retrieve-password share this one instance and
     * therefore share one countdown.
     */
    private val regViewModel by lazy {
        ViewModelProvider(host.viewModelStoreOwner).get(RegViewModel::class.java)
    }

    /**
     * This observer is bound to the email-code page's send button for the controller's whole life,
     * from `setup` to `dispose`, whatever page is shown. For example, 30 gives "30s" and disables
     * the button, and 0 or less restores the localized label and enables it.
     */
    private val loginSmsObserver = Observer<Int> { seconds ->
        val btn = binding.includeOverseaEmailCode.btnOverseaSendCode
        if (seconds > 0) {
            btn.text = "${seconds}s"
            btn.isEnabled = false
        } else {
            btn.text = funnyString(R.string.funny_login_get_code)
            btn.isEnabled = true
        }
    }

    /**
     * The register and retrieve-password pages share one countdown, so the value is drawn on
     * whichever of the two is current. On any other page the update is dropped, and the observer
     * is removed there anyway by `switchSmsObserverForPage`.
     */
    private val regSmsObserver = Observer<Int> { seconds ->
        val curBtn = when (currentPage) {
            OverseaLoginPageState.REGISTER -> binding.includeOverseaRegister.btnOverseaRegSendCode
            OverseaLoginPageState.RETRIEVE_PASSWORD -> binding.includeOverseaRetrievePassword.btnOverseaRpSendCode
            else -> return@Observer
        }
        if (seconds > 0) {
            curBtn.text = "${seconds}s"
            curBtn.isEnabled = false
        } else {
            curBtn.text = funnyString(R.string.funny_login_get_code)
            curBtn.isEnabled = true
        }
    }

    fun setup() {
        refreshLocalizedText()
        setupButtons()
        setupThirdPartyLoginMethods()
        // Only the login countdown is observed here; the register countdown is attached on demand
        // when one of its pages is shown.
        viewModel.smsLeftSeconds.observe(lifecycleOwner, loginSmsObserver)
        // `showPage` sets `currentPage`, toggles visibility, and reports the first page show.
        showPage(OverseaLoginPageState.default())
    }

    /**
     * This can be called again after a language change. Every send-code button is relabelled only
     * when its countdown is not running, so a visible "42s" is not overwritten by the static
     * label.
     */
    fun refreshLocalizedText() {
        binding.includeOverseaMain.tvOverseaMainTitle.text = funnyString(R.string.funny_login_title)
        binding.includeOverseaMain.btnOverseaAccountLogin.text = funnyString(R.string.funny_login_belletec_account)
        binding.includeOverseaMain.btnOverseaGuestLogin.text = funnyString(R.string.funny_login_guest)
        binding.includeOverseaMain.tvOverseaOr.text = funnyString(R.string.funny_login_other_method)

        binding.includeOverseaEmailPassword.tvOverseaPwdTitle.text = funnyString(R.string.funny_login_title)
        binding.includeOverseaEmailPassword.etOverseaPwdEmail.hint = funnyString(R.string.funny_login_email_hint)
        binding.includeOverseaEmailPassword.etOverseaPwdPassword.hint = funnyString(R.string.funny_login_password_hint)
        binding.includeOverseaEmailPassword.tvOverseaFindPassword.text = funnyString(R.string.funny_login_find_password)
        binding.includeOverseaEmailPassword.btnOverseaPwdLogin.text = funnyString(R.string.funny_login_title)
        binding.includeOverseaEmailPassword.tvOverseaSwitchCode.text = funnyString(R.string.funny_login_code_login)

        binding.includeOverseaEmailCode.tvOverseaCodeTitle.text = funnyString(R.string.funny_login_title)
        binding.includeOverseaEmailCode.etOverseaCodeEmail.hint = funnyString(R.string.funny_login_email_hint)
        binding.includeOverseaEmailCode.etOverseaCode.hint = funnyString(R.string.funny_login_verification_code_hint)
        binding.includeOverseaEmailCode.tvOverseaCodeFindPassword.text = funnyString(R.string.funny_login_find_password)
        binding.includeOverseaEmailCode.btnOverseaCodeLogin.text = funnyString(R.string.funny_login_title)
        binding.includeOverseaEmailCode.tvOverseaSwitchPassword.text = funnyString(R.string.funny_login_password_login)
        if ((viewModel.smsLeftSeconds.value ?: 0) <= 0) {
            binding.includeOverseaEmailCode.btnOverseaSendCode.text = funnyString(R.string.funny_login_get_code)
        }

        binding.includeOverseaRegister.tvOverseaRegTitle.text = funnyString(R.string.funny_reg_title)
        binding.includeOverseaRegister.etOverseaRegEmail.hint = funnyString(R.string.funny_login_email_empty)
        binding.includeOverseaRegister.etOverseaRegPassword.hint = funnyString(R.string.funny_login_password_empty)
        binding.includeOverseaRegister.etOverseaRegCode.hint = funnyString(R.string.funny_login_verification_code_hint)
        binding.includeOverseaRegister.btnOverseaRegSubmit.text = funnyString(R.string.funny_reg_login_btn)
        // The register and retrieve-password buttons both check the same `regViewModel` countdown
        // because they share it.
        if ((regViewModel.smsLeftSeconds.value ?: 0) <= 0) {
            binding.includeOverseaRegister.btnOverseaRegSendCode.text = funnyString(R.string.funny_login_get_code)
        }

        binding.includeOverseaRetrievePassword.tvOverseaRpTitle.text = funnyString(R.string.funny_retrieve_pwd_title)
        binding.includeOverseaRetrievePassword.etOverseaRpEmail.hint = funnyString(R.string.funny_login_email_empty)
        binding.includeOverseaRetrievePassword.etOverseaRpPassword.hint = funnyString(R.string.funny_retrieve_pwd_input_field_password)
        binding.includeOverseaRetrievePassword.etOverseaRpCode.hint = funnyString(R.string.funny_login_verification_code_hint)
        binding.includeOverseaRetrievePassword.btnOverseaRpSubmit.text = funnyString(R.string.funny_retrieve_pwd_btn)
        if ((regViewModel.smsLeftSeconds.value ?: 0) <= 0) {
            binding.includeOverseaRetrievePassword.btnOverseaRpSendCode.text = funnyString(R.string.funny_login_get_code)
        }

        // The "register now" links are rebuilt here too, so their highlighted span follows the new
        // language.
        setupRegisterTextStyles()
    }

    fun dispose() {
        viewModel.smsLeftSeconds.removeObserver(loginSmsObserver)
        // Reading `regViewModel` here reuses the instance `setup` already created. Removing an
        // observer that is not attached has no effect.
        regViewModel.smsLeftSeconds.removeObserver(regSmsObserver)
    }

    internal fun showPage(page: OverseaLoginPageState) {
        // This is assigned before `switchSmsObserverForPage`, because a newly attached LiveData
        // observer can be handed the current value at once, and `regSmsObserver` decides which
        // button to draw on from `currentPage`.
        currentPage = page
        binding.includeOverseaMain.root.visibility = if (page == OverseaLoginPageState.MAIN) View.VISIBLE else View.GONE
        binding.includeOverseaEmailPassword.root.visibility = if (page == OverseaLoginPageState.EMAIL_PASSWORD) View.VISIBLE else View.GONE
        binding.includeOverseaEmailCode.root.visibility = if (page == OverseaLoginPageState.EMAIL_CODE) View.VISIBLE else View.GONE
        binding.includeOverseaRegister.root.visibility = if (page == OverseaLoginPageState.REGISTER) View.VISIBLE else View.GONE
        binding.includeOverseaRetrievePassword.root.visibility = if (page == OverseaLoginPageState.RETRIEVE_PASSWORD) View.VISIBLE else View.GONE
        // A page change with no change of countdown source keeps the existing subscription.
        switchSmsObserverForPage(page)
        val pageName = when (page) {
            OverseaLoginPageState.MAIN -> PAGE_OVERSEA_MAIN
            // Entering either login page also tells the view model which login mode is active,
            // before the page name is updated.
            OverseaLoginPageState.EMAIL_PASSWORD -> {
                viewModel.switchPasswordLogin(true)
                PAGE_EMAIL_PASSWORD
            }
            OverseaLoginPageState.EMAIL_CODE -> {
                viewModel.switchPasswordLogin(false)
                PAGE_EMAIL_CODE
            }
            OverseaLoginPageState.REGISTER -> PAGE_REGISTER
            OverseaLoginPageState.RETRIEVE_PASSWORD -> PAGE_RETRIEVE_PASSWORD
        }
        viewModel.updatePageName(pageName)
        // Every call reports a page show, including repeat calls for the page already visible.
        LoginAnalysisReportManager.reportPageShow(pageName)
    }

    /**
     * This attaches the shared register countdown only when moving onto register or retrieve
     * password while the LiveData has no observer at all, so switching between those two pages
     * does not re-subscribe. Any other page detaches it, and on return LiveData hands the newest
     * value to the re-added observer, which resyncs the button.
     */
    private fun switchSmsObserverForPage(state: OverseaLoginPageState) {
        val isRegOrRetrieve = state == OverseaLoginPageState.REGISTER ||
            state == OverseaLoginPageState.RETRIEVE_PASSWORD
        val ld = regViewModel.smsLeftSeconds
        if (isRegOrRetrieve && !ld.hasObservers()) {
            ld.observe(lifecycleOwner, regSmsObserver)
        } else if (!isRegOrRetrieve) {
            ld.removeObserver(regSmsObserver)
        }
    }

    private fun setupButtons() {
        binding.includeOverseaMain.btnOverseaClose.setOnClickListener {
            cancelLogin()
        }
        binding.includeOverseaMain.btnOverseaAccountLogin.setOnClickListener {
            showPage(OverseaLoginPageState.EMAIL_PASSWORD)
        }
        binding.includeOverseaMain.btnOverseaGuestLogin.setOnClickListener {
            viewModel.guestLogin(host)
        }

        binding.includeOverseaEmailPassword.btnOverseaPwdBack.setOnClickListener {
            showPage(OverseaLoginPageState.MAIN)
        }
        binding.includeOverseaEmailPassword.btnOverseaPwdClose.setOnClickListener {
            cancelLogin()
        }
        // The copy must run before `showPage`, because the copy helpers that read `currentPage`
        // use it to find the source page.
        binding.includeOverseaEmailPassword.tvOverseaSwitchCode.setOnClickListener {
            copyPasswordEmailToCodePage()
            showPage(OverseaLoginPageState.EMAIL_CODE)
        }
        binding.includeOverseaEmailPassword.btnOverseaPwdLogin.setOnClickListener {
            loginWithPassword()
        }
        binding.includeOverseaEmailPassword.tvOverseaFindPassword.setOnClickListener {
            // The email is copied while `currentPage` is still the password page. After `showPage`
            // the helper would see RETRIEVE_PASSWORD and copy nothing.
            copyEmailToRetrievePasswordPage()
            showPage(OverseaLoginPageState.RETRIEVE_PASSWORD)
        }
        binding.includeOverseaEmailPassword.tvOverseaPwdRegister.setOnClickListener {
            copyEmailToRegisterPage()
            showPage(OverseaLoginPageState.REGISTER)
        }

        binding.includeOverseaEmailCode.btnOverseaCodeBack.setOnClickListener {
            showPage(OverseaLoginPageState.MAIN)
        }
        binding.includeOverseaEmailCode.btnOverseaCodeClose.setOnClickListener {
            cancelLogin()
        }
        binding.includeOverseaEmailCode.tvOverseaSwitchPassword.setOnClickListener {
            copyCodeEmailToPasswordPage()
            showPage(OverseaLoginPageState.EMAIL_PASSWORD)
        }
        binding.includeOverseaEmailCode.btnOverseaSendCode.setOnClickListener {
            sendCode()
        }
        binding.includeOverseaEmailCode.btnOverseaCodeLogin.setOnClickListener {
            loginWithCode()
        }
        binding.includeOverseaEmailCode.tvOverseaCodeFindPassword.setOnClickListener {
            copyEmailToRetrievePasswordPage()
            showPage(OverseaLoginPageState.RETRIEVE_PASSWORD)
        }
        binding.includeOverseaEmailCode.tvOverseaCodeRegister.setOnClickListener {
            copyEmailToRegisterPage()
            showPage(OverseaLoginPageState.REGISTER)
        }

        // Back from register always returns to the password login page, even when the user came
        // from the code login page; the same is true for retrieve password below.
        binding.includeOverseaRegister.btnOverseaRegBack.setOnClickListener {
            showPage(OverseaLoginPageState.EMAIL_PASSWORD)
        }
        binding.includeOverseaRegister.btnOverseaRegClose.setOnClickListener {
            cancelLogin()
        }
        // One handler shape serves both pages: the `CodeAction` tells the server the purpose, and
        // `sendRegSms` picks the fields from `currentPage`.
        binding.includeOverseaRegister.btnOverseaRegSendCode.setOnClickListener {
            sendRegSms(CodeAction.SIGNUP)
        }
        binding.includeOverseaRegister.btnOverseaRegSubmit.setOnClickListener {
            submitRegister()
        }

        binding.includeOverseaRetrievePassword.btnOverseaRpBack.setOnClickListener {
            showPage(OverseaLoginPageState.EMAIL_PASSWORD)
        }
        binding.includeOverseaRetrievePassword.btnOverseaRpClose.setOnClickListener {
            cancelLogin()
        }
        binding.includeOverseaRetrievePassword.btnOverseaRpSendCode.setOnClickListener {
            sendRegSms(CodeAction.CHANGE_PASSWORD)
        }
        binding.includeOverseaRetrievePassword.btnOverseaRpSubmit.setOnClickListener {
            submitRetrievePassword()
        }
    }

    /**
     * This pushes all three current field values into `regViewModel` before sending, not only the
     * email.
     */
    private fun sendRegSms(action: CodeAction) {
        val email = regEmailFromCurrentPage().orEmpty()
        // Outside register or retrieve password the getter returns null, `orEmpty` turns that into
        // "", and the method stops here with the email toast.
        if (email.isBlank()) {
            showToast(funnyString(R.string.funny_login_email_empty))
            setRegEmailTextWarning()
            return
        }
        regViewModel.account.value = email
        regViewModel.password.value = regPasswordFromCurrentPage().orEmpty()
        regViewModel.code.value = regCodeFromCurrentPage().orEmpty()
        // After the button is set to "sending", `regSmsObserver` is what later writes the
        // countdown or restores the label.
        regSendCodeButton()?.let {
            it.isEnabled = false
            it.text = funnyString(R.string.funny_login_btn_sending)
        }
        regViewModel.sendSms(activity, action)
    }

    private fun submitRegister() {
        val email = regEmailFromCurrentPage().orEmpty()
        val password = regPasswordFromCurrentPage().orEmpty()
        val code = regCodeFromCurrentPage().orEmpty()
        if (email.isBlank()) {
            showToast(funnyString(R.string.funny_login_email_empty))
            setRegEmailTextWarning()
            return
        }
        if (password.isBlank()) {
            showToast(funnyString(R.string.funny_login_password_empty))
            setRegPasswordTextWarning()
            return
        }
        if (code.isBlank()) {
            showToast(funnyString(R.string.funny_login_code_empty))
            setRegCodeTextWarning()
            return
        }
        regViewModel.account.value = email
        regViewModel.password.value = password
        regViewModel.code.value = code
        // The submit button is disabled until the callback, so repeated taps cannot start a second
        // request.
        val submitButton = regSubmitButton()
        submitButton?.isEnabled = false
        // Inside the callback the button captured before the request is re-enabled, even if the
        // user has left the page by then. A non-null result finishes the whole login through
        // `LoginViewModel`, and a null result only re-enables the button.
        regViewModel.register(activity) { loginSuccessModel ->
            submitButton?.isEnabled = true
            if (loginSuccessModel != null) {
                viewModel.completeLoginWithResult(host, loginSuccessModel)
            }
        }
    }

    /**
     * This uses the same validation and button handling as `submitRegister`, but calls
     * `retrievePassword`, whose callback reports only success or failure.
     */
    private fun submitRetrievePassword() {
        val email = regEmailFromCurrentPage().orEmpty()
        val password = regPasswordFromCurrentPage().orEmpty()
        val code = regCodeFromCurrentPage().orEmpty()
        if (email.isBlank()) {
            showToast(funnyString(R.string.funny_login_email_empty))
            setRegEmailTextWarning()
            return
        }
        if (password.isBlank()) {
            showToast(funnyString(R.string.funny_login_password_empty))
            setRegPasswordTextWarning()
            return
        }
        if (code.isBlank()) {
            showToast(funnyString(R.string.funny_login_code_empty))
            setRegCodeTextWarning()
            return
        }
        regViewModel.account.value = email
        regViewModel.password.value = password
        regViewModel.code.value = code
        val submitButton = regSubmitButton()
        submitButton?.isEnabled = false
        regViewModel.retrievePassword(activity) { success ->
            submitButton?.isEnabled = true
            // On success the email is prefilled on the password login page, and the user is sent
            // there to sign in with the new password.
            if (success) {
                binding.includeOverseaEmailPassword.etOverseaPwdEmail.setText(email)
                showPage(OverseaLoginPageState.EMAIL_PASSWORD)
            }
        }
    }

    /**
     * The three field getters return null off the register and retrieve-password pages. Callers
     * apply `orEmpty`, so that null is treated as a blank field.
     */
    private fun regEmailFromCurrentPage(): String? = when (currentPage) {
        OverseaLoginPageState.REGISTER -> binding.includeOverseaRegister.etOverseaRegEmail.text?.toString()
        OverseaLoginPageState.RETRIEVE_PASSWORD -> binding.includeOverseaRetrievePassword.etOverseaRpEmail.text?.toString()
        else -> null
    }

    private fun regPasswordFromCurrentPage(): String? = when (currentPage) {
        OverseaLoginPageState.REGISTER -> binding.includeOverseaRegister.etOverseaRegPassword.text?.toString()
        OverseaLoginPageState.RETRIEVE_PASSWORD -> binding.includeOverseaRetrievePassword.etOverseaRpPassword.text?.toString()
        else -> null
    }

    private fun regCodeFromCurrentPage(): String? = when (currentPage) {
        OverseaLoginPageState.REGISTER -> binding.includeOverseaRegister.etOverseaRegCode.text?.toString()
        OverseaLoginPageState.RETRIEVE_PASSWORD -> binding.includeOverseaRetrievePassword.etOverseaRpCode.text?.toString()
        else -> null
    }

    /**
     * This returns null, with a logged warning, outside the two pages that have this button, so
     * callers use `?.` and skip the button update.
     */
    private fun regSendCodeButton(): Button? = when (currentPage) {
        OverseaLoginPageState.REGISTER -> binding.includeOverseaRegister.btnOverseaRegSendCode
        OverseaLoginPageState.RETRIEVE_PASSWORD -> binding.includeOverseaRetrievePassword.btnOverseaRpSendCode
        else -> {
            Logger.logWarn("regSendCodeButton 在非注册/找回密码页调用，currentPage=$currentPage", TAG)
            null
        }
    }

    private fun regSubmitButton(): Button? = when (currentPage) {
        OverseaLoginPageState.REGISTER -> binding.includeOverseaRegister.btnOverseaRegSubmit
        OverseaLoginPageState.RETRIEVE_PASSWORD -> binding.includeOverseaRetrievePassword.btnOverseaRpSubmit
        else -> {
            Logger.logWarn("regSubmitButton 在非注册/找回密码页调用，currentPage=$currentPage", TAG)
            null
        }
    }

    /**
     * The three warning helpers mark the field on whichever of the two pages is current, and do
     * nothing on any other page.
     */
    private fun setRegEmailTextWarning() {
        when (currentPage) {
            OverseaLoginPageState.REGISTER -> binding.includeOverseaRegister.etOverseaRegEmail.setTextWarning()
            OverseaLoginPageState.RETRIEVE_PASSWORD -> binding.includeOverseaRetrievePassword.etOverseaRpEmail.setTextWarning()
            else -> {}
        }
    }

    private fun setRegPasswordTextWarning() {
        when (currentPage) {
            OverseaLoginPageState.REGISTER -> binding.includeOverseaRegister.etOverseaRegPassword.setTextWarning()
            OverseaLoginPageState.RETRIEVE_PASSWORD -> binding.includeOverseaRetrievePassword.etOverseaRpPassword.setTextWarning()
            else -> {}
        }
    }

    private fun setRegCodeTextWarning() {
        when (currentPage) {
            OverseaLoginPageState.REGISTER -> binding.includeOverseaRegister.etOverseaRegCode.setTextWarning()
            OverseaLoginPageState.RETRIEVE_PASSWORD -> binding.includeOverseaRetrievePassword.etOverseaRpCode.setTextWarning()
            else -> {}
        }
    }

    /**
     * This highlights the "register now" phrase inside the longer sentence. For example, a prefix
     * of "No account? Register now" gives indexOf 12, so the span covers 12 to 24. If a
     * translation does not contain the phrase, indexOf is -1 and the plain text is shown.
     */
    private fun setupRegisterTextStyles() {
        val prefix = funnyString(R.string.funny_login_no_account_register_now)
        val registerNow = funnyString(R.string.funny_login_register_now)
        val text = SpannableString(prefix)
        val start = prefix.indexOf(registerNow)
        if (start >= 0) {
            text.setSpan(
                ForegroundColorSpan(Color.parseColor("#EF323D")),
                start,
                start + registerNow.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        binding.includeOverseaEmailPassword.tvOverseaPwdRegister.text = text
        // Each TextView gets its own SpannableString, built from the first one, rather than
        // sharing a single instance.
        binding.includeOverseaEmailCode.tvOverseaCodeRegister.text = SpannableString(text)
    }

    /**
     * Every string here goes through `LangUtil` with the activity, so it follows the SDK's chosen
     * language and not only the system locale.
     */
    private fun funnyString(resId: Int): String = LangUtil.getFunnyString(activity, resId)

    /**
     * 海外登录：仅渲染 category 属于 FACEBOOK / GOOGLE / TWITTER 且 enable=true 的第三方渠道，
     * 按 index 升序排序。
     * index 为 -1 时由 MockHelper.getMockedLoginOptionIndex(category) 给出渲染位置，仍为 -1 则跳过。
     */
    private fun setupThirdPartyLoginMethods() {
        val sortedAuthList = AppConfigManager.getAuthItemList()
        // A sorted map keyed by effective index gives ascending button order. For example, Google
        // at 2 and Facebook at 0 renders Facebook first. Two items with the same index collide,
        // and the later one overwrites the earlier.
        val options = sortedMapOf<Int, LoginOption>()
        for (authModel in sortedAuthList) {
            if (!authModel.enable || authModel.category !in overseaThirdPartyCategories) continue
            val effectiveIndex = if (authModel.index == -1) {
                MockHelper.getMockedLoginOptionIndex(authModel.category)
            } else {
                authModel.index
            }
            if (effectiveIndex == -1) continue
            options[effectiveIndex] = LoginOption(authModel)
        }
        // Old buttons are cleared first, so calling this again does not duplicate them.
        binding.includeOverseaMain.llOverseaOtherMethodArea.removeAllViews()
        if (options.isEmpty()) {
            Logger.logDebug("海外登录第三方渠道为空", TAG)
            // With no usable channel, the whole "other methods" area is hidden.
            binding.includeOverseaMain.clOverseaOther.visibility = View.GONE
            return
        }
        binding.includeOverseaMain.clOverseaOther.visibility = View.VISIBLE
        for ((_, option) in options) {
            // Each button starts third-party auth for its own category through the view model.
            val view = LoginOptionView(activity, option) {
                viewModel.startThirdPartyAuth(host, option.authItem.category)
            }
            binding.includeOverseaMain.llOverseaOtherMethodArea.addView(view)
        }
    }

    /**
     * Blank checks stop at the first empty field and highlight it.
     */
    private fun loginWithPassword() {
        val email = binding.includeOverseaEmailPassword.etOverseaPwdEmail.text?.toString() ?: ""
        val password = binding.includeOverseaEmailPassword.etOverseaPwdPassword.text?.toString() ?: ""
        if (email.isBlank()) {
            showToast(funnyString(R.string.funny_login_email_empty))
            binding.includeOverseaEmailPassword.etOverseaPwdEmail.setTextWarning()
            return
        }
        if (password.isBlank()) {
            showToast(funnyString(R.string.funny_login_password_empty))
            binding.includeOverseaEmailPassword.etOverseaPwdPassword.setTextWarning()
            return
        }
        // The mode and page name are set right before login, because `loginWithCode` passes its
        // code through the same third parameter of `viewModel.login`.
        viewModel.switchPasswordLogin(true)
        viewModel.updatePageName(PAGE_EMAIL_PASSWORD)
        viewModel.login(host, email, password)
    }

    /**
     * This uses `LoginViewModel`'s own countdown, separate from the register one. After the button
     * is set to "sending", `loginSmsObserver` updates it from then on.
     */
    private fun sendCode() {
        val email = binding.includeOverseaEmailCode.etOverseaCodeEmail.text?.toString() ?: ""
        if (email.isBlank()) {
            showToast(funnyString(R.string.funny_login_email_empty))
            binding.includeOverseaEmailCode.etOverseaCodeEmail.setTextWarning()
            return
        }
        binding.includeOverseaEmailCode.btnOverseaSendCode.also {
            it.isEnabled = false
            it.text = funnyString(R.string.funny_login_btn_sending)
        }
        viewModel.sendSms(host, email)
    }

    /**
     * This mirrors `loginWithPassword`, but in code mode, and it checks email then code.
     */
    private fun loginWithCode() {
        val email = binding.includeOverseaEmailCode.etOverseaCodeEmail.text?.toString() ?: ""
        val code = binding.includeOverseaEmailCode.etOverseaCode.text?.toString() ?: ""
        if (email.isBlank()) {
            showToast(funnyString(R.string.funny_login_email_empty))
            binding.includeOverseaEmailCode.etOverseaCodeEmail.setTextWarning()
            return
        }
        if (code.isBlank()) {
            showToast(funnyString(R.string.funny_login_code_empty))
            binding.includeOverseaEmailCode.etOverseaCode.setTextWarning()
            return
        }
        viewModel.switchPasswordLogin(false)
        viewModel.updatePageName(PAGE_EMAIL_CODE)
        viewModel.login(host, email, code)
    }

    /**
     * The copy helpers write only when the source is not blank, so an email already typed in the
     * target field is kept.
     */
    private fun copyPasswordEmailToCodePage() {
        val email = binding.includeOverseaEmailPassword.etOverseaPwdEmail.text?.toString() ?: ""
        if (email.isNotBlank()) binding.includeOverseaEmailCode.etOverseaCodeEmail.setText(email)
    }

    private fun copyCodeEmailToPasswordPage() {
        val email = binding.includeOverseaEmailCode.etOverseaCodeEmail.text?.toString() ?: ""
        if (email.isNotBlank()) binding.includeOverseaEmailPassword.etOverseaPwdEmail.setText(email)
    }

    /** 从当前登录页（密码/验证码登录）把邮箱带到注册页 */
    private fun copyEmailToRegisterPage() {
        // The source is chosen by `currentPage`, so the caller must invoke this before switching
        // pages.
        val email = when (currentPage) {
            OverseaLoginPageState.EMAIL_PASSWORD ->
                binding.includeOverseaEmailPassword.etOverseaPwdEmail.text?.toString() ?: ""
            OverseaLoginPageState.EMAIL_CODE ->
                binding.includeOverseaEmailCode.etOverseaCodeEmail.text?.toString() ?: ""
            else -> ""
        }
        if (email.isNotBlank()) {
            binding.includeOverseaRegister.etOverseaRegEmail.setText(email)
        }
    }

    /** 从当前登录页（密码/验证码登录）把邮箱带到找回密码页 */
    private fun copyEmailToRetrievePasswordPage() {
        // This works the same as `copyEmailToRegisterPage`, but fills the retrieve-password email
        // field.
        val email = when (currentPage) {
            OverseaLoginPageState.EMAIL_PASSWORD ->
                binding.includeOverseaEmailPassword.etOverseaPwdEmail.text?.toString() ?: ""
            OverseaLoginPageState.EMAIL_CODE ->
                binding.includeOverseaEmailCode.etOverseaCodeEmail.text?.toString() ?: ""
            else -> ""
        }
        if (email.isNotBlank()) {
            binding.includeOverseaRetrievePassword.etOverseaRpEmail.setText(email)
        }
    }

    /**
     * Every close button ends the flow through the view model with a CANCELLED result.
     */
    private fun cancelLogin() {
        viewModel.exit(host, LoginViewModel.ResultType.CANCELLED)
    }

}
