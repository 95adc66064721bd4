/*
 * Lists the two ways the privacy agreement dialog can be hosted.
 */
package com.belletec.sdk.core.privacy

/**
 * 隐私协议弹窗的打开方式。
 *
 * ACTIVITY：以独立 Activity 方式承载隐私协议弹窗。
 * DIALOG：以对话框方式承载隐私协议弹窗。
 */
enum class PrivacyOpenMode {
    ACTIVITY,
    DIALOG,
}
