/*
 * A mutable record pairing one platform with its app id and secret.
 */
package com.belletec.sdk.core.share.model

data class SharePlatformInfo(
    var platform: SharePlatform,
    var appId: String = "",
    var appSecret: String = ""
)
