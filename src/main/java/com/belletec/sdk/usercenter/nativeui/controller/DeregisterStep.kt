package com.belletec.sdk.usercenter.nativeui.controller

/**
 * Steps of the deregistration flow: agreement → phone code → identity → confirm.
 */
internal enum class DeregisterStep { AGREEMENT, PHONE_CODE, IDENTITY, CONFIRM }
