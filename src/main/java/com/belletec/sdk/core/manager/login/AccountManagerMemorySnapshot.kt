package com.belletec.sdk.core.manager.login

import com.belletec.sdk.core.model.login.InnerToken
import com.belletec.sdk.core.model.login.LoginResultModel
import com.belletec.sdk.core.model.login.UserProfile
import com.belletec.sdk.core.model.login.VerifyLimitResult

/**
 * Holds the in-memory login state: login result, current inner token, limit result and user
 * profile, each possibly null. deepCopy builds a new snapshot from copy() of every present field.
 * For the limit result and the profile it also replaces privateInfo with that object's own copy,
 * so one nested level is duplicated. Null fields stay null.
 */
internal data class AccountManagerMemorySnapshot(
    val loginResultModel: LoginResultModel?,
    val currentInnerToken: InnerToken?,
    val verifyLimitResult: VerifyLimitResult?,
    val currentUserProfile: UserProfile?
) {
    internal fun deepCopy(): AccountManagerMemorySnapshot {
        return AccountManagerMemorySnapshot(
            loginResultModel = loginResultModel?.copy(),
            currentInnerToken = currentInnerToken?.copy(),
            verifyLimitResult = verifyLimitResult?.let { result ->
                result.copy(privateInfo = result.privateInfo?.copy())
            },
            currentUserProfile = currentUserProfile?.let { profile ->
                profile.copy(privateInfo = profile.privateInfo?.copy())
            }
        )
    }
}
