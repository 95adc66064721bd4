/*
 * Singleton that registers the shared native callback implementation with BaseEngineManager.
 */
package com.belletec.sdk.main.manager

import com.belletec.sdk.core.manager.BaseEngineManager
import com.belletec.sdk.main.impl.NativeCallbackImpl

/**
 * 触发注册 静态注入
 */
object EngineManager : NativeCallbackImpl() {

    private const val TAG = "EngineManager"

    private var isRegister = false

    fun register() {
        if (isRegister) return
        // 注册底层引擎
        BaseEngineManager.register(this)
        // Set only after registration returns, so later register() calls become no-ops.
        isRegister = true
    }

}
