/*
 * States that MainlandAccountInfo.status derives from the raw status text; any unrecognised value
 * becomes UNKNOWN.
 */
package com.belletec.sdk.usercenter.nativeui.model

enum class MainlandAccountStatus {
    NORMAL,
    DELETING,
    UNKNOWN
}
