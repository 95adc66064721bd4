/*
 * Routes PrivacyPolicy bridge calls to a PrivacyGateway, reading typed parameters from each
 * GodotCall and returning a string result at once. Most setters answer "{}" whether or not
 * anything was stored. OpenPopup also answers "{}" immediately. Its real result arrives later
 * through the event queue, keyed by the call's requestId, after the popup has run on the main
 * thread.
 */
package com.belletec.sdk.bridge.godot.handler

import com.belletec.sdk.bridge.godot.GodotCall
import com.belletec.sdk.bridge.godot.GodotEventQueue
import com.belletec.sdk.bridge.godot.GodotHandlerGroup
import com.belletec.sdk.bridge.godot.GodotHost
import com.belletec.sdk.bridge.godot.GodotMainThread
import com.belletec.sdk.bridge.godot.GodotMethodHandler
import com.belletec.sdk.core.utils.Logger

/**
 * 用户协议域路由。
 * <ul>
 * <li>[PrivacyPolicy.GetAgreeValue] —— 是否已同意协议，返回 "true" / "false"</li>
 * <li>[PrivacyPolicy.SetAgreeValue] —— 非法 value 忽略并打 warn</li>
 * <li>[PrivacyPolicy.OpenPopup] —— 主线程起协议弹窗，异步返回</li>
 * <li>[PrivacyPolicy.SetVersion] / [PrivacyPolicy.SetProtocolUrl] —— 写入 gateway，返回 "{}"</li>
 * <li>[PrivacyPolicy.GetProtocolUrl] —— 缺少 type 时返回空串</li>
 * </ul>
 */
class PrivacyHandler(
    private val host: GodotHost,
    private val queue: GodotEventQueue,
    private val main: GodotMainThread,
    /**
     * 协议能力抽象。
     */
    private val gateway: PrivacyGateway = DefaultPrivacyGateway,
) : GodotHandlerGroup {

    /**
     * The keys are the method names the bridge dispatches on. GetAgreeValue turns the gateway's
     * Boolean into "true" or "false".
     */
    override fun methods(): Map<String, GodotMethodHandler> = mapOf(
        "PrivacyPolicy.GetAgreeValue"  to GodotMethodHandler { gateway.isUserAgree().toString() },
        "PrivacyPolicy.SetAgreeValue"  to GodotMethodHandler { call -> setAgreeValue(call) },
        "PrivacyPolicy.OpenPopup"      to GodotMethodHandler { call -> openPopup(call) },
        "PrivacyPolicy.SetVersion"     to GodotMethodHandler { call -> setVersion(call) },
        "PrivacyPolicy.SetProtocolUrl" to GodotMethodHandler { call -> setProtocolUrl(call) },
        "PrivacyPolicy.GetProtocolUrl" to GodotMethodHandler { call -> getProtocolUrl(call) },
    )

    private fun setAgreeValue(call: GodotCall): String {
        val value = call.params.bool("value")
        // Null covers both a missing value and one that does not read as a Boolean. The caller
        // still gets "{}", so it cannot tell the setting was skipped.
        if (value == null) {
            Logger.logWarn("GodotPrivacyHandler=>setAgreeValue - value 缺失或非法，忽略本次设置")
            return "{}"
        }
        gateway.setUserAgree(value)
        return "{}"
    }

    private fun openPopup(call: GodotCall): String {
        // The popup is opened inside a main-thread post. If requireActivity gives null, the post
        // body exits before any gateway call. Otherwise the user's choice is sent as a successful
        // response carrying "true" or "false".
        main.post {
            val activity = host.requireActivity(call.requestId, queue) ?: return@post
            gateway.openPopup(activity) { agreed ->
                queue.response(call.requestId, true, agreed.toString())
            }
        }
        return "{}"
    }

    private fun setVersion(call: GodotCall): String {
        // "version" wins over "value". If neither reads as an Int, 0 is written to the gateway.
        val version = call.params.int("version") ?: call.params.int("value") ?: 0
        gateway.setVersion(version)
        return "{}"
    }

    private fun setProtocolUrl(call: GodotCall): String {
        // Without an Int type nothing is stored. A missing url is stored as an empty string.
        val type = call.params.int("type") ?: return "{}"
        val url = call.params.string("url").orEmpty()
        gateway.setProtocolUrl(type, url)
        return "{}"
    }

    private fun getProtocolUrl(call: GodotCall): String {
        // A missing type yields an empty string rather than "{}", unlike the setters.
        val type = call.params.int("type") ?: return ""
        return gateway.getProtocolUrl(type)
    }

    companion object {
        private const val TAG = "GodotPrivacyHandler"
    }
}
