package com.belletec.sdk.base.share.model

/**
 * Keys for the per-platform share table in ShareConfigManager.
 */
enum class SharePlatform {
    WECHAT,
    QQ,
    TAPTAP,
    DOUYIN,
    XHS,
    KS
}
