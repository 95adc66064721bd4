/*
 * Holds the process-wide engine choice. A later register overwrites an earlier one, and reads
 * before any register report UNITY.
 */
package com.belletec.sdk.core.host

/**
 * 记录当前注册的宿主引擎；读写均无锁，依赖 @Volatile 保证可见性。
 */
object HostEngineRegistry {

    @Volatile
    private var registered: HostEngine? = null

    fun register(engine: HostEngine) {
        registered = engine
    }

    // 未注册时默认 UNITY
    val engine: HostEngine
        get() = registered ?: HostEngine.UNITY

    internal fun resetForTests() {
        registered = null
    }
}
