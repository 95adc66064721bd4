/*
 * Platform identifiers, used by SharePlatformInfo to tag app credentials.
 */
package com.belletec.sdk.core.share.model

enum class SharePlatform {
    WECHAT,
    QQ,
    TAPTAP,
    DOUYIN,
    XHS,
    KS,
    WEIBO
}
