/*
 * Supplies one group's method-name-to-handler map for bulk registration with the dispatcher.
 */
package com.belletec.sdk.bridge.godot

/**
 * 桥接方法表提供者：每个资源方法组实现此接口，返回自己那一组 method 的表。
 *
 * 插件入口按组逐个 register。
 */
interface GodotHandlerGroup {
    fun methods(): Map<String, GodotMethodHandler>
}
