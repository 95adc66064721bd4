package com.belletec.sdk.bridge.godot.handler

import android.app.Activity

import com.belletec.sdk.core.callback.ILoginCallback
import com.belletec.sdk.core.compliance.FunnyComplianceListener

/**
 * 账号网关：把 SDK 的账号调用抽象为可注入的接口（login / logout / startCompliance / openWeChatMiniGame）。
 * 默认实现为 [DefaultAccountGateway]。
 */
interface AccountGateway {

    /** 发起登录。需在主线程调用，并以指定参数拉起登录 UI。 */
    fun login(activity: Activity, params: HashMap<String, Any>, callback: ILoginCallback)

    /** 注销当前账号。 */
    fun logout()

    /** 实名合规 / 防沉迷流程。需在主线程调用。 */
    fun startCompliance(activity: Activity, listener: FunnyComplianceListener)

    /**
     * 拉起微信小程序。
     * @param modelJson 小程序参数的 JSON
     * @return 是否成功发起。
     */
    fun openWeChatMiniGame(activity: Activity, modelJson: String): Boolean
}
