/*
 * Passes login, logout, compliance and WeChat mini-game requests straight to the core SDK managers
 * and adds no state. Login and compliance both open in ACTIVITY mode, and their results come back
 * only through the supplied callback or listener.
 */
package com.belletec.sdk.bridge.godot.handler

import android.app.Activity

import com.belletec.sdk.core.callback.ILoginCallback
import com.belletec.sdk.core.compliance.ComplianceCoreManager
import com.belletec.sdk.core.compliance.ComplianceOpenMode
import com.belletec.sdk.core.compliance.FunnyComplianceListener
import com.belletec.sdk.core.login.LoginBridgeManager
import com.belletec.sdk.core.login.LoginOpenMode
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.model.unity.MiniGameModel
import com.belletec.sdk.core.utils.JSONTool

import java.util.HashMap

/** 生产默认实现：直接转发 [LoginBridgeManager]、[ComplianceCoreManager] 与 [GlobalManager]。 */
internal object DefaultAccountGateway : AccountGateway {
    override fun login(activity: Activity, params: HashMap<String, Any>, callback: ILoginCallback) {
        LoginBridgeManager.login(activity, params, callback, LoginOpenMode.ACTIVITY)
    }

    override fun logout() {
        LoginBridgeManager.logout()
    }

    override fun startCompliance(activity: Activity, listener: FunnyComplianceListener) {
        ComplianceCoreManager.startCompliance(activity, listener, ComplianceOpenMode.ACTIVITY)
    }

    // 拉起微信小游戏；JSON 无法解析为 MiniGameModel 时返回 false。
    override fun openWeChatMiniGame(activity: Activity, modelJson: String): Boolean {
        // With a parsed model the return value is whatever GlobalManager gives, so false covers
        // both a JSON string that does not parse and a refusal by the manager.
        val model = JSONTool.fromJson(modelJson, MiniGameModel::class.java) ?: return false
        return GlobalManager.openWeChatMiniGame(activity, model)
    }
}
