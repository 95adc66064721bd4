/*
 * Compliance module task. On init it registers one ComplianceImpl with ComplianceCoreManager, so
 * core code can call into this module. It also subscribes to login events and forwards only two of
 * them to the AntiAddictionService singleton: a verified login, carrying its VerifyLimitResult,
 * and a logout. Every other login callback is left empty.
 */
package com.belletec.sdk.compliance

import android.app.Activity
import com.belletec.sdk.core.base.BaseFunnyModule
import com.belletec.sdk.core.compliance.ComplianceCoreManager
import com.belletec.sdk.core.enums.ModuleCategory
import com.belletec.sdk.core.login.observer.ILoginObserver
import com.belletec.sdk.core.login.observer.LoginObservable
import com.belletec.sdk.core.model.login.LoginResultModel
import com.belletec.sdk.core.model.login.VerifyLimitResult
import com.belletec.sdk.core.utils.Logger

/**
 * 防沉迷模块初始化。
 * 登录校验成功 / 登出时通知 AntiAddictionService。
 */
class ComplianceInitModuleTask : BaseFunnyModule() {

    /**
     * One implementation per task instance, created with the task and handed to the core manager
     * in init.
     */
    private val complianceImpl = ComplianceImpl()

    override fun init(activity: Activity, configJson: HashMap<String, Any>) {
        Logger.logInfo("ComplianceInitModuleTask=>init - configJson:$configJson")
        ComplianceCoreManager.register(complianceImpl)

        // Only verified logins start anti-addiction tracking. A plain login success, cancel or
        // failure leaves the service untouched.
        LoginObservable.registerObserver(object : ILoginObserver {
            override fun onLoginStarted() {}
            override fun onLoginSuccess(loginResultModel: LoginResultModel) {}
            override fun onLoginCancelled() {}
            override fun onLoginFailed(code: Int, message: String) {}
            override fun onLoginVerifySuccess(verifyLimitResult: VerifyLimitResult) {
                AntiAddictionService.getInstance().onAccountLogin(verifyLimitResult)
            }

            override fun onLogout() {
                AntiAddictionService.getInstance().onAccountLogout()
            }
        })
    }

    override fun moduleKey(): ModuleCategory {
        return ModuleCategory.COMPLIANCE
    }
}
