package com.belletec.sdk.usercenter.nativeui.controller

/**
 * Notice produced by the foreground check, carrying its [message].
 */
internal data class ForegroundCheckNotice(val message: String = "")
