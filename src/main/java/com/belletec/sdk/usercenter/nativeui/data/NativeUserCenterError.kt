/*
 * Error carried by failed results; parse failures use the fixed code and message below.
 */
package com.belletec.sdk.usercenter.nativeui.data

internal data class NativeUserCenterError(
    val code: Int,
    val message: String,
    val traceId: String = "",
) {
    companion object {
        const val PARSE_ERROR_CODE = -2
        const val PARSE_ERROR_MESSAGE = "Unable to parse response"
    }
}
