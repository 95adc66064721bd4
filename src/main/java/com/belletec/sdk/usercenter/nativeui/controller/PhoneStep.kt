/*
 * Lists three stages, declared in the order OLD_CODE, NEW_PHONE, NEW_CODE.
 */
package com.belletec.sdk.usercenter.nativeui.controller

internal enum class PhoneStep {
    OLD_CODE,
    NEW_PHONE,
    NEW_CODE,
}
