/*
 * Issues increasing session tokens. A token stays active only until the next newSession call, and
 * all access is synchronized so threads compare against one consistent value.
 */
package com.belletec.sdk.compliance

/**
 * 防沉迷异步 UI 回调的会话凭证。
 *
 * newSession 之后，旧的 generation 不再被视为有效。
 */
class ComplianceSessionGuard {
    private var generation: Long = 0

    @Synchronized
    fun newSession(): Long {
        generation += 1
        return generation
    }

    @Synchronized
    fun current(): Long = generation

    @Synchronized
    fun isActive(token: Long): Boolean = token == generation
}
