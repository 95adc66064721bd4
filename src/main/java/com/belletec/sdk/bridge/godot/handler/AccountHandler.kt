/*
 * Bridges Godot account requests to an AccountGateway and reports the outcomes asynchronously.
 * Login and anti-addiction parse or capture the call, post their UI work to the main thread and
 * return "{}" at once. Their real result is written later to queue under the call's requestId.
 * Prompts raised during the compliance flow go out as queue events instead of responses. The
 * WeChat mini-game call is the only synchronous one and returns its result string directly.
 */
package com.belletec.sdk.bridge.godot.handler

import com.google.gson.reflect.TypeToken
import com.belletec.sdk.bridge.godot.GodotCall
import com.belletec.sdk.bridge.godot.GodotEventQueue
import com.belletec.sdk.bridge.godot.GodotHandlerGroup
import com.belletec.sdk.bridge.godot.GodotHost
import com.belletec.sdk.bridge.godot.GodotMainThread
import com.belletec.sdk.bridge.godot.GodotMethodHandler
import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.callback.ILoginCallback
import com.belletec.sdk.core.compliance.FComplianceError
import com.belletec.sdk.core.compliance.FunnyComplianceLimitSwitchAccountListener
import com.belletec.sdk.core.compliance.FunnyComplianceListener
import com.belletec.sdk.core.model.login.OAuth2Token
import com.belletec.sdk.core.model.login.RealNameCerResult
import com.belletec.sdk.core.model.login.UserProfile
import com.belletec.sdk.core.unity.ComplianceMessage
import com.belletec.sdk.core.utils.JSONTool
import com.belletec.sdk.core.utils.Logger

/**
 * [GodotHandlerGroup] 实现：处理 Godot 侧的账号调用（登录、注销、防沉迷、微信小程序）。
 *
 *  - `Account.Login` 的成功响应把 `OAuth2Token` 与 `UserProfile` 平铺合并为同一层 JSON。
 *  - `Account.CheckAntiAddiction` 的结果交给 [AntiAddictionResultRouter] 写回；
 *    过程中的提示消息以 `antiaddiction.message` 事件发出。
 *
 * 登录 / 合规 UI 切到主线程启动。
 */
class AccountHandler(
    private val host: GodotHost,
    /** 结果队列 + 事件出口。 */
    internal val queue: GodotEventQueue,
    private val main: GodotMainThread,
    private val gateway: AccountGateway = DefaultAccountGateway,
) : GodotHandlerGroup {

    /**
     * Keys are the method names Godot sends; each handler gets the GodotCall, and its return
     * string is the immediate reply.
     */
    override fun methods(): Map<String, GodotMethodHandler> = mapOf(
        "Account.Login" to GodotMethodHandler(::login),
        "Account.Logout" to GodotMethodHandler(::logout),
        "Account.CheckAntiAddiction" to GodotMethodHandler(::checkAntiAddiction),
        "Account.OpenWeChatMiniGame" to GodotMethodHandler(::openWeChatMiniGame),
    )

    private fun login(call: GodotCall): String {
        // Params are parsed on the calling thread before posting, so the main-thread task only
        // captures the map; malformed JSON falls back to an empty map instead of aborting the
        // login.
        val hashMap = toHashMap(call.params.json())
        main.post {
            // If requireActivity yields null, the posted task ends here and the gateway is never
            // called.
            val activity = host.requireActivity(call.requestId, queue) ?: return@post
            gateway.login(activity, hashMap, object : ILoginCallback {
                override fun onFail(code: Int, message: String) = fail(code, message)
                // A cancel is reported exactly like a failure: success false, with a
                // BaseServiceError body carrying the SDK's code and message.
                override fun onCancel(code: Int, message: String) = fail(code, message)
                override fun onSuccess(oAuth2Token: OAuth2Token, userProfile: UserProfile) {
                    // OAuth2Token / UserProfile 字段通过 mergeJson 合并到同一层作为成功响应。
                    val tokenJson = JSONTool.toJson(oAuth2Token)
                    val profileJson = JSONTool.toJson(userProfile)
                    queue.response(call.requestId, true, JSONTool.mergeJson(tokenJson, profileJson))
                }

                private fun fail(code: Int, message: String) =
                    queue.response(call.requestId, false, JSONTool.toJson(BaseServiceError(code, message)))
            })
        }
        return "{}"
    }

    private fun logout(call: GodotCall): String {
        // Logout needs no Activity and writes no response; the gateway call runs on the main
        // thread after this method has returned.
        main.post { gateway.logout() }
        return "{}"
    }

    private fun checkAntiAddiction(call: GodotCall): String {
        main.post {
            val activity = host.requireActivity(call.requestId, queue) ?: return@post
            // One router per call ties every final outcome of this compliance run to its
            // requestId.
            val router = AntiAddictionResultRouter(call.requestId, queue)
            // The listener also implements FunnyComplianceLimitSwitchAccountListener, which
            // supplies the two switch-account callbacks routed below.
            gateway.startCompliance(activity, object : FunnyComplianceListener,
                FunnyComplianceLimitSwitchAccountListener {
                override fun onRealNameCerResult(realNameCerResult: RealNameCerResult?, error: FComplianceError?) {
                    router.onResult(realNameCerResult, error)
                }

                // These four prompts only emit antiaddiction.message events and never finish the
                // request; the seconds value passed to onGameTimeLeftConfirmClick is not
                // forwarded.
                override fun onRetryRealNameAuth() = notify(ComplianceMessage.OnRetryRealNameAuth)
                override fun onNotDuringGameTimeNotify() = notify(ComplianceMessage.OnNotDuringGameTimeNotify)
                override fun onNotDuringGameTimeConfirmClick() = notify(ComplianceMessage.OnNotDuringGameTimeConfirmClick)
                override fun onGameTimeLeftConfirmClick(second: Int) = notify(ComplianceMessage.OnGameTimeLeftConfirmClick)
                // Choosing another account is routed as a real-name cancel, while a blocked switch
                // goes to its own router outcome.
                override fun onSwitchOtherAccountClick() = router.onRealNameCancel()
                override fun onLimitSwitchAccountClick() = router.onLimitSwitchAccount()
            })
        }
        return "{}"
    }

    /** 把防沉迷提示消息作为 `antiaddiction.message` 事件发出。 */
    private fun notify(message: ComplianceMessage) {
        queue.event("antiaddiction.message", message.message)
    }

    private fun openWeChatMiniGame(call: GodotCall): String {
        // The id is only checked for presence; the gateway receives the whole params JSON, not
        // this single field.
        val miniGameId = call.params.string("minigame_original_id")
        if (miniGameId.isNullOrBlank()) {
            Logger.logWarn("$TAG=>openWeChatMiniGame - minigame_original_id 为空")
            return "false"
        }
        // Unlike the posted handlers, this reads host.activity() on the calling thread, so a
        // missing Activity is answered directly with "false".
        val activity = host.activity()
        if (activity == null) {
            Logger.logWarn("$TAG=>openWeChatMiniGame - 宿主 Activity 为空")
            return "false"
        }
        return gateway.openWeChatMiniGame(activity, call.params.json()).toString()
    }

    /** JSON 字符串 → HashMap 的内部辅助（登录参数用），解析失败时返回空 map。 */
    private fun toHashMap(json: String): HashMap<String, Any> =
        runCatching {
            // The TypeToken keeps the generic HashMap type for Gson; runCatching turns a parse
            // exception into null, which then becomes an empty map.
            JSONTool.gson.fromJson<HashMap<String, Any>>(
                json,
                object : TypeToken<HashMap<String, Any>>() {}.type,
            )
        }.getOrNull() ?: HashMap()

    companion object {
        private const val TAG = "GodotAccountHandler"
    }
}
