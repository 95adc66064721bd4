/*
 * Saves a token with an optional profile, restores or captures persistence snapshots, and runs
 * recovery; every operation except snapshot reports success as a Boolean.
 */
package com.belletec.sdk.core.manager.login

import com.belletec.sdk.core.model.login.InnerToken
import com.belletec.sdk.core.model.login.UserProfile

/**
 * 账户切换数据存储接口。
 */
internal interface AccountSwitchStateStore {

    fun persist(innerToken: InnerToken, userProfile: UserProfile): Boolean

    fun restore(snapshot: AccountSwitchPersistenceSnapshot): Boolean

    fun snapshot(): AccountSwitchPersistenceSnapshot

    fun recoverIfNeeded(): Boolean
}
