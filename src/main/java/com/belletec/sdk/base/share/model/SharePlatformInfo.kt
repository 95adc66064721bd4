package com.belletec.sdk.base.share.model

/**
 * Mutable record pairing a platform with its app id and secret.
 */
data class SharePlatformInfo(
    var platform: SharePlatform,
    var appId: String = "",
    var appSecret: String = ""
)
