/*
 * Callback-based contract for fetching a playerId, with an empty string when no ID is available.
 */
package com.belletec.sdk.core.googleplaygames

import android.app.Activity

/**
 * 由平台 SDK 模块实现，注册到 [GooglePlayGamesCoreManager] 后由其调用。
 *
 * 契约：拿不到 ID 时通过 `callback("")` 通知。
 */
fun interface IGooglePlayGamesPlayerIdProvider {
    fun getPlayerId(activity: Activity, callback: (String) -> Unit)
}
