/*
 * Keeps a single process-wide Play Games playerId provider and routes playerId requests to it.
 * init triggers the module's reflective setup only while no provider is registered. register may
 * be called at any time and replaces any earlier provider. getPlayerId reads the provider once and
 * wraps the caller's callback so it fires at most once. It answers an empty string when nothing is
 * registered or the provider throws.
 */
package com.belletec.sdk.core.googleplaygames

import android.app.Activity
import com.belletec.sdk.core.common.ModuleReflectInfo
import com.belletec.sdk.core.common.moduleInitReflection
import com.belletec.sdk.core.utils.Logger
import java.util.concurrent.atomic.AtomicBoolean

/**
 * core 内部的 Play Games playerId Provider 注册表。
 *
 * 只负责"给定 Activity，异步返回 playerId 或空串"的契约；
 * 具体实现由 {@link IGooglePlayGamesPlayerIdProvider} 提供并通过 [register] 注册。
 */
object GooglePlayGamesCoreManager {

    private const val TAG = "GooglePlayGamesCoreManager"

    /**
     * Volatile so that a provider registered on one thread is visible to getPlayerId on another
     * thread without locking.
     */
    @Volatile
    private var provider: IGooglePlayGamesPlayerIdProvider? = null

    fun isRegistered(): Boolean = provider != null

    /**
     * 尚未注册 provider 时通过反射初始化 GooglePlayGames 模块；已注册则跳过反射。
     */
    fun init(activity: Activity) {
        if (provider == null) {
            moduleInitReflection(activity, ModuleReflectInfo.GooglePlayGames)
        }
    }

    fun register(provider: IGooglePlayGamesPlayerIdProvider) {
        Logger.logInfo("$TAG=>register - provider:${provider.javaClass.name}")
        this.provider = provider
    }

    /**
     * 异步返回 Play Games playerId。
     * 未注册或 provider 抛异常时通过同一个 callback 返回空串；callback 最多只会被调用一次。
     */
    fun getPlayerId(activity: Activity, callback: (String) -> Unit) {
        // Read once into a local so a concurrent register or clearForTests cannot swap the
        // provider between the null check and the call.
        val currentProvider = provider
        if (currentProvider == null) {
            Logger.logInfo("$TAG=>getPlayerId - provider is not registered")
            callback("")
            return
        }
        // The first value wins. For example, a provider that calls back with "abc" and then throws
        // delivers only "abc", and the empty fallback is dropped.
        val completed = AtomicBoolean(false)
        val safeCallback: (String) -> Unit = { playerId ->
            if (completed.compareAndSet(false, true)) {
                callback(playerId)
            }
        }
        try {
            currentProvider.getPlayerId(activity, safeCallback)
        } catch (e: Throwable) {
            Logger.logInfo("$TAG=>getPlayerId - provider failed: ${e.message}")
            safeCallback("")
        }
    }

    internal fun clearForTests() {
        provider = null
    }
}
