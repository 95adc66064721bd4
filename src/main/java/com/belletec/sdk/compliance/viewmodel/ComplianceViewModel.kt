/*
 * Holds the real-name form state and runs its submission. The page writes name and id, and
 * isAuthButtonEnabled recomputes from both. confirmCompliance turns loading on and validates
 * locally, flipping a warning flag on bad input. It then reports the click and calls
 * AntiAddictionService.commitInfoAuth. The callback turns loading off, reports the outcome, and
 * either closes the page or shows a toast and may ask for a retry. cancelCompliance reports the
 * click, posts a cancel and closes the page.
 */
package com.belletec.sdk.compliance.viewmodel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.belletec.sdk.compliance.AntiAddictionService
import com.belletec.sdk.compliance.ComplianceHost
import com.belletec.sdk.compliance.shouldNotifyRetryAfterCommit
import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.callback.IResultCallback
import com.belletec.sdk.core.login.LoginAnalysisReportManager
import com.belletec.sdk.core.model.login.RealNameCerResult
import com.belletec.sdk.core.model.login.RealNameCerType
import com.belletec.sdk.core.utils.JSONTool
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.resource.R

internal class ComplianceViewModel : ViewModel() {

    val pageName = "实名认证"
    val name = MutableLiveData("")
    val id = MutableLiveData("")

    // 认证按钮是否可用，需要同时满足name和id都不为空
    val isAuthButtonEnabled = MediatorLiveData<Boolean>().apply {
        // Each source pairs its new value with the other field's current value, so the flag is
        // true only when both are non-blank. For example, name "张三" with an empty id gives false.
        addSource(name) {
            value = !it.isBlank() && !this@ComplianceViewModel.id.value.isNullOrBlank()
        }
        addSource(id) {
            value = !it.isBlank() && !this@ComplianceViewModel.name.value.isNullOrBlank()
        }
    }

    private val _nameInputWarningFlag = MutableLiveData<Boolean>()
    val nameInputWarningFlag: MutableLiveData<Boolean> = _nameInputWarningFlag

    private val _idInputWarningFlag = MutableLiveData<Boolean>()
    val idInputWarningFlag: MutableLiveData<Boolean> = _idInputWarningFlag

    private val _loadingState = MutableLiveData<Boolean>()
    val loadingState: MutableLiveData<Boolean> = _loadingState

    fun confirmCompliance(host: ComplianceHost) {
        // 初始状态loading
        updateLoadingState(true)
        // The activity is read before the asynchronous call, and both callbacks use it for string
        // lookup and onSuccessAuth.
        val activity = host.complianceActivity
        // A null field becomes an empty string, which then fails validation.
        val name = this.name.value ?: ""
        val id = this.id.value ?: ""
        val valid = checkNameAndIdValid(name, id)
        if (!valid) {
            // 如果名字和身份证号码不合法，loading结束，直接返回
            updateLoadingState(false)
            return
        }

        // 点击类上报
        val jsonPostData = ""
        // The same empty payload string goes to both the click report and the later result
        // reports.
        LoginAnalysisReportManager.reportButtonClick(pageName, "提交验证", jsonPostData)
        AntiAddictionService.getInstance().commitInfoAuth(name, id, object : IResultCallback<RealNameCerResult?> {
            // Success here means the request completed; whether the user passed depends on
            // nppaStatus.
            override fun onSuccess(result: RealNameCerResult?) {
                // 提交实名成功，loading结束
                updateLoadingState(false)
                val resultData = if (result == null) "" else JSONTool.toJson(result)
                LoginAnalysisReportManager.reportButtonClickRes(pageName, "提交验证", jsonPostData, 200, resultData)
                if (
                    result?.nppaStatus == RealNameCerType.SUCCESS.type ||
                    result?.nppaStatus == RealNameCerType.WAITING.type
                ) {
                    // Both SUCCESS and WAITING count as accepted. The service is told of success
                    // before the page closes.
                    AntiAddictionService.getInstance().onSuccessAuth(activity)
                    // 关闭实名页面
                    host.closeCompliance()
                } else {
                    // Any other status, including a null result, keeps the page open, and a retry
                    // is posted only when shouldNotifyRetryAfterCommit allows it.
                    host.showToast(LangUtil.getFunnyString(activity, R.string.funny_compliance_auth_failed))
                    // 按需通知重新实名认证
                    if (shouldNotifyRetryAfterCommit(result)) {
                        AntiAddictionService.getInstance().postRetryRealNameAuth()
                    }
                }
            }

            // On failure the error code takes the place of the 200 that the success path reports.
            override fun onFail(error: BaseServiceError) {
                // 提交实名失败，loading结束
                updateLoadingState(false)
                host.showToast(
                    LangUtil.getFunnyString(
                        activity,
                        R.string.funny_compliance_auth_failed_with_reason,
                        error.code,
                        error.message
                    )
                )
                LoginAnalysisReportManager.reportButtonClickRes(pageName, "提交验证", jsonPostData, error.code, error.message)
            }
        })
    }

    /**
     * The click is reported first, then the cancel is posted, and only then is the page closed.
     */
    fun cancelCompliance(host: ComplianceHost) {
        // 点击类上报
        LoginAnalysisReportManager.reportButtonClick(pageName, "切换账号", "")
        AntiAddictionService.getInstance().postCancel()
        host.closeCompliance()
    }

    /**
     * 通知页面姓名产生输入警告
     */
    fun setNameInputWarning() {
        // The value flips on every call (unset to true to false to true), so repeated invalid
        // submissions still change the value and observers react each time.
        _nameInputWarningFlag.value = _nameInputWarningFlag.value?.not() ?: true
    }


    /**
     * 通知页面身份证号码产生输入警告
     */
    fun setIdInputWarning() {
        _idInputWarningFlag.value = _idInputWarningFlag.value?.not() ?: true
    }

    fun updateLoadingState(state: Boolean) {
        _loadingState.value = state
    }

    /**
     * 检查姓名和身份证号码是否合法
     *
     * @return true表示合法 false表示不合法
     */
    private fun checkNameAndIdValid(name: String, id: String): Boolean {
        // 姓名至少两个字
        if (name.isBlank() || name.length < 2) {
            // The name is checked first, so when both fields are bad only the name warning fires.
            // For example, a one-character name stops here.
            setNameInputWarning()
            return false
        }
        // 身份证号码必须18位
        if (id.isBlank() || id.length != 18) {
            // Only length is checked, so any 18 characters pass. A 17-character id raises the
            // warning.
            setIdInputWarning()
            return false
        }
        return true
    }

    companion object {
        private const val TAG = "ComplianceViewModel"
    }
}
