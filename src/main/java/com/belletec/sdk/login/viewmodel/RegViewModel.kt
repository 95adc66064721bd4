/*
 * Backs the registration and password-reset screens. It keeps the account, password and code as
 * LiveData, and derives the enabled state of the register and send-code buttons from them. The
 * sendSms method validates the account, requests a code, and on success starts a 60-second
 * countdown published through smsLeftSeconds. The register and retrievePassword methods read the
 * current field values at call time, show a toast for every outcome, and report back through a
 * callback.
 */
package com.belletec.sdk.login.viewmodel

import android.app.Activity
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.enums.CodeAction
import com.belletec.sdk.core.enums.CodeCategory
import com.belletec.sdk.core.interfaces.IHttpListener
import com.belletec.sdk.core.login.request.PostRegisterAccountRequest
import com.belletec.sdk.core.login.request.PostRetrievePasswordRequest
import com.belletec.sdk.core.login.request.PostSendSmsCodeRequest
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.model.login.LoginResultModel
import com.belletec.sdk.core.network.RequestHttpManager
import com.belletec.sdk.core.utils.CountDownUtil
import com.belletec.sdk.core.utils.JSONTool
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.core.utils.ToastUtil
import com.belletec.sdk.resource.R
import java.util.HashMap
import kotlin.random.Random

/**
 * 注册ViewModel，管理注册状态和数据
 */
internal class RegViewModel : ViewModel() {

    /**
     * The countdown runs in viewModelScope, so it is bound to this ViewModel's lifetime rather
     * than to any Activity.
     */
    private val countdownUtil = CountDownUtil(viewModelScope)
    
    /** 验证码 */
    val code = MutableLiveData("")
    
    /** 账号 */
    val account = MutableLiveData("")
    
    /** 密码 */
    val password = MutableLiveData("")

    /**
     * Holds a positive remaining-seconds value while a countdown runs and a negative value once it
     * has ended or a send attempt failed.
     */
    private val _smsLeftSeconds = MutableLiveData<Int>()
    /** 短信剩余秒数, 负数表示倒计时已结束或未开始 */
    val smsLeftSeconds = _smsLeftSeconds
    
    /** 注册按钮是否可用 */
    val isPwdRegButtonEnabled = MediatorLiveData<Boolean>().apply {
        // 账号、密码或验证码发生变化的时候，更新注册按钮是否可用的状态
        addSource(account) { value = it.isNotBlank() && password.value?.isNotBlank() == true && code.value?.isNotBlank() == true }
        // Each source recomputes from its own fresh value plus the current values of the other
        // two. For example, with account "a", password "p" and code changing to " ", the result is
        // false because blank counts as empty.
        addSource(password) { value = it.isNotBlank() && account.value?.isNotBlank() == true && code.value?.isNotBlank() == true }
        addSource(code) { value = it.isNotBlank() && account.value?.isNotBlank() == true && password.value?.isNotBlank() == true }
    }
    
    /** 发送验证码按钮是否可用 */
    val isSendCodeButtonEnabled = MediatorLiveData<Boolean>().apply {
        // Only a non-blank account is required here; the email format is checked later in sendSms.
        addSource(account) { value = it.isNotBlank() }
    }

    companion object {
        private const val TAG = "RegViewModel"
    }

    /**
     * Lets a caller set the remaining seconds directly, bypassing countdownUtil.
     */
    fun updateSmsLeftSeconds(seconds: Int) {
        _smsLeftSeconds.value = seconds
    }

    /**
     * 开启倒计时
     * @param seconds 倒计时秒数
     */
    fun startCountdown(seconds: Int) {
        // Ticks publish the positive remaining seconds. Completion publishes a value from -1 to
        // -1000, for example nextInt of 5 gives -6, and observers treat any negative value as
        // finished.
        countdownUtil.startCountdown(seconds, false,
            {
                // 倒计时回调, 更新UI, 正数表示剩余秒数
                _smsLeftSeconds.value = it
            },
            {
                // 倒计时结束, 更新UI, 负数表示倒计时已结束
                _smsLeftSeconds.value = -1 - Random.nextInt(1000)
            }
        )
    }

    /**
     * 注册接口
     * @param activity [Activity]
     * @param callback 注册成功的时候回调[LoginResultModel] 失败的时候回调null
     */
    fun register(activity: Activity, callback: (LoginResultModel?) -> Unit) {
        // Null fields become empty strings, so a request is still sent even when the button state
        // was not respected.
        val acc = account.value ?: ""
        val pwd = password.value ?: ""
        val code = code.value ?: ""
        val request = PostRegisterAccountRequest(acc, pwd, code)
        RequestHttpManager.request(request, object : IHttpListener {
            override fun onFailure(serviceError: BaseServiceError, headers: HashMap<String, Any>) {
                ToastUtil.showToast(activity, failureMessage(
                    activity,
                    serviceError.message,
                    R.string.funny_reg_failed,
                    R.string.funny_reg_failed_with_reason
                ))
                callback.invoke(null)
            }

            override fun onSuccess(code: Int, response: String, headers: HashMap<String, Any>) {
                // If the response cannot be parsed into LoginResultModel, this is reported as a
                // registration failure with a null callback, even though the HTTP call succeeded.
                val result = JSONTool.fromJson(response, LoginResultModel::class.java) ?: run {
                    ToastUtil.showToast(activity, LangUtil.getFunnyString(activity, R.string.funny_reg_failed))
                    return callback.invoke(null)
                }
                ToastUtil.showToast(activity, LangUtil.getFunnyString(activity, R.string.funny_reg_success))
                callback.invoke(result)
            }
        })
    }

    /**
     * 重置密码接口
     * @param activity [Activity]
     * @param callback 重置密码成功的时候回调true 失败的时候回调false
     */
    fun retrievePassword(activity: Activity, callback: (Boolean) -> Unit) {
        val acc = account.value ?: ""
        val pwd = password.value ?: ""
        val code = code.value ?: ""
        // Mainland builds reset passwords by phone and all other builds by email, using the same
        // rule as sendSms.
        val category = if (GlobalManager.isMainLand()) CodeCategory.PHONE else CodeCategory.EMAIL
        // Note the argument order here is account, code, password, which differs from the register
        // request.
        val request = PostRetrievePasswordRequest(acc, code, pwd, category)
        RequestHttpManager.request(request, object : IHttpListener {
            override fun onFailure(serviceError: BaseServiceError, headers: HashMap<String, Any>) {
                ToastUtil.showToast(activity, failureMessage(
                    activity,
                    serviceError.message,
                    R.string.funny_retrieve_pwd_failed,
                    R.string.funny_retrieve_pwd_failed_with_reason
                ))
                callback.invoke(false)
            }

            override fun onSuccess(code: Int, response: String, headers: HashMap<String, Any>) {
                // The response body is not inspected; any success callback counts as a completed
                // reset.
                ToastUtil.showToast(activity, LangUtil.getFunnyString(activity, R.string.funny_retrieve_pwd_success_relogin))
                callback.invoke(true)
            }
        })
    }

    /**
     * 发送验证码
     * @param activity [Activity]
     * @param codeAction 验证码场景
     */
    fun sendSms(activity: Activity, codeAction: CodeAction) {
        val category = if (GlobalManager.isMainLand()) CodeCategory.PHONE else CodeCategory.EMAIL
        val acc = account.value ?: ""
        // Only an empty account is rejected here, so a whitespace-only account passes this check.
        if (acc.isEmpty()) {
            ToastUtil.showToast(activity, LangUtil.getFunnyString(activity, R.string.funny_login_email_empty))
            _smsLeftSeconds.value = -1 - Random.nextInt(1000)
            return
        }
        // The email format check only looks for an "@" and is skipped entirely for phone accounts.
        if (category == CodeCategory.EMAIL && !acc.contains("@")) {
            ToastUtil.showToast(activity, LangUtil.getFunnyString(activity, R.string.funny_login_email_format_error))
            _smsLeftSeconds.value = -1 - Random.nextInt(1000)
            return
        }
        val request = PostSendSmsCodeRequest(acc, codeAction, category)
        RequestHttpManager.request(request, object : IHttpListener {
            override fun onSuccess(code: Int, response: String, headers: HashMap<String, Any>) {
                ToastUtil.showToast(activity, LangUtil.getFunnyString(activity, R.string.funny_login_send_code_success))
                // 开始验证码倒计时
                startCountdown(60)
            }

            // Stopping the countdown before writing a negative value keeps a late tick from
            // overwriting the failed state.
            override fun onFailure(serviceError: BaseServiceError, headers: HashMap<String, Any>) {
                ToastUtil.showToast(activity, LangUtil.getFunnyString(activity, R.string.funny_login_send_code_failed))
                countdownUtil.stop()
                _smsLeftSeconds.value = -1 - Random.nextInt(1000)
            }
        })
    }

    /**
     * The server message is trimmed and, when empty, replaced by the default string. For example,
     * "  " yields defaultMessageResId, while " timeout " yields messageWithReasonResId formatted
     * with "timeout".
     */
    private fun failureMessage(activity: Activity, rawMessage: String?, defaultMessageResId: Int, messageWithReasonResId: Int): String {
        val reason = rawMessage?.trim().orEmpty()
        return if (reason.isEmpty()) {
            LangUtil.getFunnyString(activity, defaultMessageResId)
        } else {
            LangUtil.getFunnyString(activity, messageWithReasonResId, reason)
        }
    }
}
