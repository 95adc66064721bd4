/*
 * Decides whether an Activity is the game's host Activity, using the rule for the engine that
 * HostEngineRegistry reports. For Unity and Godot, it walks the Activity's class hierarchy and
 * matches if any class name is in that engine's fixed set, so subclasses of the engine Activities
 * also count. For Native, only being the very same instance as the given pay Activity counts.
 */
package com.belletec.sdk.core.host

import android.app.Activity

/**
 * 判定 `activity` 是否是游戏宿主 Activity。
 *
 * 判定基于继承链上的类名：
 *  - Unity / Godot：继承链上任一类名出现在对应引擎的宿主类集合中即命中；
 *  - Native：以 `activity` 是否与支付 Activity 为同一实例判定。
 */
object GameHostActivityMatcher {

    private val UNITY_HOST_CLASSES: Set<String> = setOf(
        "com.unity3d.player.UnityPlayerActivity",
        "com.unity3d.player.UnityPlayerGameActivity",
    )

    private val GODOT_HOST_CLASSES: Set<String> = setOf(
        "org.godotengine.godot.GodotActivity",
        "com.syvora.game.GodotApp",
    )

    /**
     * @param activity 待判定的 Activity。
     * @param payActivity 支付 Activity（可空）。
     */
    fun isGameHost(activity: Activity, payActivity: Activity?): Boolean {
        // With a null payActivity the Native branch always returns false.
        return matches(classChain(activity), payActivity != null && activity === payActivity)
    }

    /**
     * 按 [HostEngineRegistry.engine] 选择匹配方式：Unity 用 [UNITY_HOST_CLASSES]，
     * Godot 用 [GODOT_HOST_CLASSES]，Native 直接返回 [sameAsPayActivity]。
     */
    internal fun matches(classChain: List<String>, sameAsPayActivity: Boolean): Boolean {
        return when (HostEngineRegistry.engine) {
            HostEngine.UNITY -> {
                if (classChain.isEmpty()) {
                    false
                } else {
                    // Example: a game Activity extending UnityPlayerActivity yields a chain of its
                    // own class name followed by com.unity3d.player.UnityPlayerActivity, so the
                    // second entry matches.
                    classChain.any { name -> name in UNITY_HOST_CLASSES }
                }
            }
            HostEngine.GODOT -> {
                if (classChain.isEmpty()) {
                    false
                } else {
                    classChain.any { name -> name in GODOT_HOST_CLASSES }
                }
            }
            HostEngine.NATIVE -> sameAsPayActivity
        }
    }

    // 从 activity 的实际类向上收集类名，直到 Object 为止（不含 Object）
    internal fun classChain(activity: Activity): List<String> =
        generateSequence<Class<*>>(activity.javaClass) { it.superclass }
            .takeWhile { it != Any::class.java }
            .map { it.name }
            .toList()
}
