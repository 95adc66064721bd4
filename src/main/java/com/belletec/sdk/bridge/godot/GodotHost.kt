/*
 * Holds the current Activity weakly in a volatile field so handlers on any thread read the latest
 * one, and reports a missing Activity as code -2006 for async calls.
 */
package com.belletec.sdk.bridge.godot

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * 宿主持有器：持有当前 Activity 引用。
 *
 * 由 [FunnyGodotPlugin] 在 onMainResume / onGodotSetupCompleted 更新。
 * 为空时异步调用回写「Activity 为空」错误。
 */
class GodotHost {

    // 弱引用持有 Activity，避免泄漏
    @Volatile
    private var ref: WeakReference<Activity>? = null

    /** 更新当前 Activity。 */
    fun update(activity: Activity?) {
        // Passing null clears the holder, making activity() return null until the next update.
        ref = if (activity != null) WeakReference(activity) else null
    }

    /** @return 当前 Activity；未就绪或已回收返回 null */
    fun activity(): Activity? = ref?.get()

    /**
     * 要求 Activity 可用：
     * - 可用直接返回
     * - 不可用且为异步调用 → 回写「Activity 为空」错误，返回 null
     * - 不可用且为同步调用 → 返回 null
     */
    fun requireActivity(requestId: String, queue: GodotEventQueue): Activity? {
        val activity = activity()
        // Sync calls only get null, so the caller must handle the missing Activity itself.
        if (activity == null && requestId.isNotEmpty()) {
            queue.failure(requestId, ACTIVITY_UNAVAILABLE_CODE, ACTIVITY_UNAVAILABLE_MESSAGE)
        }
        return activity
    }

    companion object {
        /** 宿主 Activity 为空的统一错误码 / 消息。 */
        const val ACTIVITY_UNAVAILABLE_CODE = -2006
        const val ACTIVITY_UNAVAILABLE_MESSAGE = "Godot 宿主 Activity 为空，无法执行当前操作"
    }
}
