/*
 * Error categories that separate network, expired-auth and logged-out failures from general ones.
 */
package com.belletec.sdk.usercenter.nativeui.controller

internal enum class NativeUserCenterErrorKind { GENERAL, NETWORK, AUTH_EXPIRED, NOT_LOGGED_IN }
