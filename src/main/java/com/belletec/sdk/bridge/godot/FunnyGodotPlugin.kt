/*
 * Connects GDScript to the SDK: every request enters through invoke and is routed by the
 * dispatcher, while results and pushed events collect in one shared queue that GDScript empties
 * through poll. All handler groups receive the same host holder, queue and main-thread poster, so
 * the Activity recorded by the Godot lifecycle callbacks is the one they see, and whatever they
 * enqueue comes back through poll.
 */
package com.belletec.sdk.bridge.godot

import android.app.Activity
import com.belletec.sdk.bridge.godot.handler.AccountHandler
import com.belletec.sdk.bridge.godot.handler.AnnouncementHandler
import com.belletec.sdk.bridge.godot.handler.CustomerHandler
import com.belletec.sdk.bridge.godot.handler.GlobalHandler
import com.belletec.sdk.bridge.godot.handler.PaymentHandler
import com.belletec.sdk.bridge.godot.handler.PersonalCenterHandler
import com.belletec.sdk.bridge.godot.handler.PrivacyHandler
import com.belletec.sdk.core.host.HostEngine
import com.belletec.sdk.core.host.HostEngineRegistry
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.utils.Logger
import org.godotengine.godot.Godot
import org.godotengine.godot.plugin.GodotPlugin
import org.godotengine.godot.plugin.UsedByGodot

/**
 * Godot Android 插件入口类。
 *
 * ## 命名约定
 *
 * - 插件名称（[getPluginName]）：`com.belletec.account.gd.sdk`，与 Godot GDScript 里
 *   `Engine.get_singleton("com.belletec.account.gd.sdk")` 保持一致。
 *
 * ## 调用协议
 *
 * GDScript 统一通过 [invoke] 发起请求：
 * ```json
 * {
 *   "method": "Global.login",
 *   "parameters": { ... },
 *   "request_id": "0001"
 * }
 * ```
 *
 * - 有 `request_id`：异步回调，结果写入事件队列，由 GDScript 通过 [poll] 拿到。
 * - 无 `request_id`：同步返回（如握手 `Godot.BridgeInfo`）。
 *
 * GDScript 调用 [poll] 拿到所有待处理事件（响应与推送事件混在一个列表里）。
 */
class FunnyGodotPlugin(godot: Godot) : GodotPlugin(godot) {

    /**
     * Single queue shared by the dispatcher and every handler; each poll empties it, so an entry
     * is returned exactly once.
     */
    private val queue = GodotEventQueue()
    private val host = GodotHost()
    private val main = AndroidMainThread()
    private val dispatcher = GodotBridgeDispatcher(queue)

    /**
     * Registrations go into a map keyed by method name, so a group that lists a method already
     * registered replaces the earlier handler, the handshake included.
     */
    init {
        // 尽早记录宿主引擎为 Godot
        HostEngineRegistry.register(HostEngine.GODOT)
        // 握手：GDScript 探测桥接信息（同步）
        dispatcher.register(BRIDGE_INFO_METHOD) { bridgeInfo() }
        // 各资源组把自己的 method 注册到总表
        dispatcher.register(GlobalHandler(host, queue, main))
        dispatcher.register(PrivacyHandler(host, queue, main))
        dispatcher.register(AccountHandler(host, queue, main))
        dispatcher.register(PaymentHandler(host, queue, main))
        dispatcher.register(AnnouncementHandler(host, queue, main))
        dispatcher.register(PersonalCenterHandler(host, queue, main))
        dispatcher.register(CustomerHandler(host, queue, main))
    }

    /** Godot 插件名称：注册为 Engine 单例，供 GDScript Engine.get_singleton 访问。 */
    override fun getPluginName(): String = PLUGIN_NAME

    /**
     * Records the Activity once Godot setup finishes; onMainResume repeats this so the holder
     * follows whichever Activity is current after a resume.
     */
    override fun onGodotSetupCompleted() {
        super.onGodotSetupCompleted()
        refreshHost(activity)
    }

    override fun onMainResume() {
        super.onMainResume()
        refreshHost(activity)
    }

    /**
     * GDScript 调用入口。
     *
     * @param json 调用请求
     * @return 处理器返回的响应；非法调用、未知方法或执行异常时返回空 JSON 对象 `{}`
     */
    @UsedByGodot
    fun invoke(json: String): String = dispatcher.dispatch(json)

    /** 返回并清空所有待处理事件（JSON 数组；无事件返回 "[]"）。 */
    @UsedByGodot
    fun poll(): String = queue.drain()

    // activity 首次就绪时执行 preInit
    private fun refreshHost(activity: Activity?) {
        if (activity == null) return
        // True when no Activity was held or the weak reference was cleared, so preInit runs on the
        // first ready Activity and again after a cleared reference is refilled, not on every
        // resume.
        val wasIdle = host.activity() == null
        host.update(activity)
        if (wasIdle) {
            // Failures from preInit are logged and swallowed so the lifecycle callback itself
            // never throws.
            runCatching { GlobalManager.preInit(activity) }
                .onFailure { Logger.logError("FunnyGodotPlugin=>refreshHost - preInit 失败: ${it.message}") }
        }
    }

    /** 桥接握手：返回插件名称、桥接类型与宿主是否就绪。 */
    private fun bridgeInfo(): String =
        """{"plugin":"$PLUGIN_NAME","bridge":"godot","host_ready":${host.activity() != null}}"""

    companion object {
        /** 插件名称：与 GDScript Engine 单例名保持一致。 */
        const val PLUGIN_NAME = "com.belletec.account.gd.sdk"

        /** 桥接握手方法名。 */
        const val BRIDGE_INFO_METHOD = "Godot.BridgeInfo"

        private const val TAG = "FunnyGodotPlugin"
    }
}
