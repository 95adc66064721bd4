/*
 * Forwards Godot announcement requests to an AnnouncementGateway on the main thread and writes
 * each HTTP result back to queue under the call's requestId. Both handlers return "{}" at once,
 * and the real answer arrives later through a fresh IHttpListener made for each call.
 */
package com.belletec.sdk.bridge.godot.handler

import com.belletec.sdk.bridge.godot.GodotCall
import com.belletec.sdk.bridge.godot.GodotEventQueue
import com.belletec.sdk.bridge.godot.GodotHandlerGroup
import com.belletec.sdk.bridge.godot.GodotHost
import com.belletec.sdk.bridge.godot.GodotMainThread
import com.belletec.sdk.bridge.godot.GodotMethodHandler
import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.interfaces.IHttpListener
import com.belletec.sdk.core.utils.JSONTool

/**
 * [GodotHandlerGroup] 实现：处理 Godot 侧的公告拉取调用。
 *
 * 公告拉取的成功 / 失败统一写到 response 队列：
 *  - 成功：写入原始业务 JSON；失败：写入 [BaseServiceError] 的 JSON。
 * Activity 判空：`Activity == null` 时 **透传 null**，不在 handler 兜底拦截。
 *
 * 主线程切换：拉取调用放到 [main] 执行。
 */
class AnnouncementHandler(
    internal val host: GodotHost,
    /** 结果队列 + 事件出口。 */
    internal val queue: GodotEventQueue,
    private val main: GodotMainThread,
    private val gateway: AnnouncementGateway = DefaultAnnouncementGateway,
) : GodotHandlerGroup {

    /**
     * host.activity() is read inside the posted task, so the Activity current when the main thread
     * runs it is passed on, null included.
     */
    override fun methods(): Map<String, GodotMethodHandler> = mapOf(
        "Announcement.FetchList" to GodotMethodHandler { call ->
            main.post { gateway.fetchList(host.activity(), listener(call)) }
            "{}"
        },
        "Announcement.FetchMaintenance" to GodotMethodHandler { call ->
            main.post { gateway.fetchMaintenance(host.activity(), listener(call)) }
            "{}"
        },
    )

    /** 把 SDK 回调按成功 / 失败写回 response 队列。 */
    internal fun listener(call: GodotCall): IHttpListener = object : IHttpListener {

        // Headers are dropped, and the SDK's BaseServiceError is serialized as the failure body.
        override fun onFailure(serviceError: BaseServiceError, headers: HashMap<String, Any>) {
            queue.response(call.requestId, false, JSONTool.toJson(serviceError))
        }

        // The status code and headers are ignored, and the body string is forwarded unchanged
        // rather than re-serialized.
        override fun onSuccess(code: Int, response: String, headers: HashMap<String, Any>) {
            queue.response(call.requestId, true, response)
        }
    }
}
