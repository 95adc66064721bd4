/*
 * Engine kinds. The registry reports UNITY when none was registered.
 */
package com.belletec.sdk.core.host

/**
 * 游戏宿主引擎种类，决定 [GameHostActivityMatcher] 走哪个匹配分支。
 * 未通过 [HostEngineRegistry.register] 注册时默认为 [UNITY]。
 */
enum class HostEngine {
    UNITY,
    GODOT,
    NATIVE,
}
