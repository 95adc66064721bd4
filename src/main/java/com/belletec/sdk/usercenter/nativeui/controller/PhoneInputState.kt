/*
 * Immutable holder for an entered phone number, a verification code and a resend time in
 * milliseconds.
 */
package com.belletec.sdk.usercenter.nativeui.controller

internal data class PhoneInputState(
    val phone: String = "",
    val code: String = "",
    val resendAvailableAtMillis: Long = 0L,
)
