/*
 * Bridges the Customer.Open call from Godot to the customer-service module and reports the ticket
 * UI lifecycle back as queue events. The method handler only posts open onto the main thread and
 * returns an empty JSON object at once, so the outcome reaches the game only through events. open
 * builds a fresh observer and hands it to the gateway. Every failure path, whether returned at
 * once or reported later, unregisters that observer.
 */
package com.belletec.sdk.bridge.godot.handler

import com.belletec.sdk.bridge.godot.GodotCall
import com.belletec.sdk.bridge.godot.GodotEventQueue
import com.belletec.sdk.bridge.godot.GodotHandlerGroup
import com.belletec.sdk.bridge.godot.GodotHost
import com.belletec.sdk.bridge.godot.GodotMainThread
import com.belletec.sdk.bridge.godot.GodotMethodHandler
import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.customer.CustomerError
import com.belletec.sdk.core.customer.observer.ICustomerObserver
import com.belletec.sdk.core.utils.JSONTool
import com.belletec.sdk.core.utils.Logger

/**
 * - **method**：`Customer.Open` 接收 `gameUid/gameUserName` → 在主线程打开客服工单。
 * - **event**：`customer.open.failure` / `customer.ui.opened` / `customer.ui.closed`。
 * - **生命周期**：每次 [open] 构造独立 observer，关闭或失败时经 [CustomerGateway.unregister] 注销。
 *
 * @param host 提供 activity
 * @param queue 事件 + 响应投递队列
 * @param main 主线程调度抽象
 * @param gateway 客服模块调用封装；缺省 [DefaultCustomerGateway]
 */
internal class CustomerHandler(
    private val host: GodotHost,
    private val queue: GodotEventQueue,
    private val main: GodotMainThread,
    private val gateway: CustomerGateway = DefaultCustomerGateway,
) : GodotHandlerGroup {

    override fun methods(): Map<String, GodotMethodHandler> = mapOf(
        "Customer.Open" to GodotMethodHandler { call -> main.post { open(call) }; EMPTY },
    )

    internal fun open(call: GodotCall) {
        // 每次 open 独立一个 observer，关闭后由 `onClose` 负责 `gateway.unregister` 回收。
        val observer: ICustomerObserver = object : ICustomerObserver {
            override fun onOpen() {
                queue.event("customer.ui.opened", EMPTY)
            }

            override fun onClose() {
                queue.event("customer.ui.closed", EMPTY)
                // onClose and onOpenFailure unregister this observer themselves. onOpen leaves it
                // registered because the later close notice still needs it.
                gateway.unregister(this)
            }

            override fun onOpenFailure(error: CustomerError) {
                queue.event(
                    "customer.open.failure",
                    errorJson(error.code, error.message),
                )
                gateway.unregister(this)
            }
        }

        // A missing gameUid or gameUserName becomes an empty string instead of failing the call.
        when (val result = gateway.open(
            activity = host.activity(),
            gameUid = call.params.string("gameUid").orEmpty(),
            gameUserName = call.params.string("gameUserName").orEmpty(),
            observer = observer,
        )) {
            is CustomerOpenResult.Success -> Unit
            is CustomerOpenResult.Failure -> {
                Logger.logWarn("$TAG=>open - ${result.message}")
                // The event below uses the same name and BaseServiceError JSON shape that
                // onOpenFailure sends, so the game handles immediate and later failures alike.
                gateway.unregister(observer)
                queue.event("customer.open.failure", errorJson(result.code, result.message))
            }
        }
    }

    /**
     * Wraps code and message in BaseServiceError so every failure event has the same JSON shape.
     */
    private fun errorJson(code: Int, message: String): String =
        JSONTool.toJson(BaseServiceError(code, message))

    internal companion object {
        private const val TAG = "GodotCustomerHandler"
        private const val EMPTY = "{}"
        // Codes the gateway puts into CustomerOpenResult.Failure. They reach the game as the code
        // field of the customer.open.failure payload.
        const val ERROR_ACTIVITY_UNAVAILABLE: Int = 1002
        const val ERROR_MODULE_NOT_REGISTERED: Int = 1003
        const val ERROR_OPEN_EXCEPTION: Int = 1004
    }
}
