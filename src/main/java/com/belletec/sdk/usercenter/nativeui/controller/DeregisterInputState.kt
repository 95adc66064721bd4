package com.belletec.sdk.usercenter.nativeui.controller

/**
 * Input state for the deregistration page: verification code, ID number, agreement checkbox and resend
 * availability timestamp.
 */
internal data class DeregisterInputState(
    val code: String = "",
    val idNumber: String = "",
    val agreementChecked: Boolean = false,
    val resendAvailableAtMillis: Long = 0L,
)
