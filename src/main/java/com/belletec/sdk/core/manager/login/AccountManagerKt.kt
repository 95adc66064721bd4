/*
 * Private helpers that rebuild a limit result or profile with privateInfo replaced by its own
 * copy; a null privateInfo stays null.
 */
@file:JvmName("AccountManagerKt")

package com.belletec.sdk.core.manager.login

import com.belletec.sdk.core.model.login.UserProfile
import com.belletec.sdk.core.model.login.VerifyLimitResult

private fun VerifyLimitResult.deepCopy(): VerifyLimitResult {
    return copy(privateInfo = privateInfo?.copy())
}

private fun UserProfile.deepCopy(): UserProfile {
    return copy(privateInfo = privateInfo?.copy())
}
