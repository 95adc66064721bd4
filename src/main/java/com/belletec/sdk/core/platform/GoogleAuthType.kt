/*
 * Lists the Google sign-in sources and maps external strings onto them.
 */
package com.belletec.sdk.core.platform

import java.util.Locale

/**
 * Google 认证来源。
 */
enum class GoogleAuthType(val value: String) {
    GOOGLE_PLAY("google_play"),

    GOOGLE_CREDENTIALS("google_credentials");

    companion object {
        /** 将外部传入的字符串值转换为枚举，兼容常见别名。 */
        fun fromValue(value: String): GoogleAuthType {
            // After normalization, " Google-Credentials" matches google_credentials. Any other
            // input, including an empty one, gives GOOGLE_PLAY.
            val normalized = value.trim().lowercase(Locale.ROOT).replace('-', '_')
            return when (normalized) {
                GOOGLE_CREDENTIALS.value, "credentials" -> GOOGLE_CREDENTIALS
                else -> GOOGLE_PLAY
            }
        }
    }
}
