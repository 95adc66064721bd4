/*
 * Serves the Godot methods Initialize, SetLanguage and LogEnable, each of which returns a JSON
 * string to the caller at once. Language lookups run inline. SDK initialization and log toggling
 * are posted to the main thread, so the language that Initialize returns is computed before the
 * SDK is initialized. All SDK access goes through the gateway.
 */
package com.belletec.sdk.bridge.godot.handler

import android.app.Activity
import com.google.gson.JsonObject
import com.belletec.sdk.bridge.godot.GodotCall
import com.belletec.sdk.bridge.godot.GodotEventQueue
import com.belletec.sdk.bridge.godot.GodotHandlerGroup
import com.belletec.sdk.bridge.godot.GodotHost
import com.belletec.sdk.bridge.godot.GodotMainThread
import com.belletec.sdk.bridge.godot.GodotMethodHandler
import com.belletec.sdk.core.utils.Logger

internal class GlobalHandler(
    private val host: GodotHost,
    private val queue: GodotEventQueue,
    private val main: GodotMainThread,
    private val gateway: GlobalGateway = DefaultGlobalGateway
) : GodotHandlerGroup {

    companion object {
        private const val TAG = "GodotGlobalHandler"
        private const val MAINLAND_LANGUAGE = "zh-CN"
        private const val DEFAULT_OVERSEAS_LANGUAGE = "en"
    }

    override fun methods(): Map<String, GodotMethodHandler> = mapOf(
        "Global.Initialize" to GodotMethodHandler { initialize(it) },
        "Global.SetLanguage" to GodotMethodHandler { setLanguage(it) },
        "Global.LogEnable" to GodotMethodHandler { logEnable(it) }
    )

    /**
     * Returns the resolved language before init runs. If the Activity is gone when the posted
     * block runs, init is skipped and an error is logged.
     */
    private fun initialize(call: GodotCall): String {
        val configJson = call.params.json()
        val language = resolveInitialLanguage(call)
        main.post {
            val activity = host.activity() ?: run {
                Logger.logError("$TAG=>initialize - 宿主 Activity 为空，无法初始化")
                return@post
            }
            gateway.init(activity, configJson)
        }
        return languageJson(language)
    }

    /**
     * Any target other than overseas, including a missing one, gives zh-CN. With target overseas,
     * a language of fr gives fr; with no language, the result is the host's current language, or
     * en when there is no Activity.
     */
    private fun resolveInitialLanguage(call: GodotCall): String {
        val target = call.params.string("target")
        if (target != "overseas") return MAINLAND_LANGUAGE
        val language = call.params.string("language").orEmpty()
        if (language.isNotEmpty()) return language
        // Without an explicit language, fall back to the host's current one, or the overseas default
        return host.activity()?.let(gateway::currentLanguage) ?: DEFAULT_OVERSEAS_LANGUAGE
    }

    private fun setLanguage(call: GodotCall): String {
        // With no Activity, replies with an empty language and changes nothing.
        val activity = host.activity() ?: return languageJson("")
        // In mainland mode the requested language is ignored and zh-CN is forced. An empty
        // overseas request skips the update but still reports the current language.
        val language = if (gateway.isMainland()) {
            MAINLAND_LANGUAGE
        } else {
            call.params.string("language").orEmpty()
        }
        if (language.isNotEmpty()) {
            gateway.updateLanguage(language, activity)
        }
        return languageJson(gateway.currentLanguage(activity))
    }

    private fun logEnable(call: GodotCall): String {
        // When bool gives null for enable, nothing is posted; the reply is an empty JSON object
        // either way.
        call.params.bool("enable")?.let { enable ->
            main.post { gateway.enableLog(enable) }
        }
        return "{}"
    }

    /**
     * For example, languageJson("en") gives {"language":"en"}.
     */
    private fun languageJson(language: String): String {
        return JsonObject().apply { addProperty("language", language) }.toString()
    }
}
