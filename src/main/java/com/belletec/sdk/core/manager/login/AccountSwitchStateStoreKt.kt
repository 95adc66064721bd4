/*
 * Copy helpers that let persistence snapshots hold their own token and login record objects rather
 * than the source's. A profile copy also copies its private info.
 */
@file:JvmName("AccountSwitchStateStoreKt")

package com.belletec.sdk.core.manager.login

import com.belletec.sdk.core.model.LoginRecord
import com.belletec.sdk.core.model.login.InnerToken
import com.belletec.sdk.core.model.login.UserPrivateInfo
import com.belletec.sdk.core.model.login.UserProfile

internal fun InnerToken.deepCopy(): InnerToken {
    return copy()
}

private fun UserPrivateInfo.deepCopy(): UserPrivateInfo {
    return copy()
}

private fun UserProfile.deepCopy(): UserProfile {
    return copy(privateInfo = privateInfo?.deepCopy())
}

/**
 * A null token or profile stays null in the new record.
 */
internal fun deepCopyLoginRecord(record: LoginRecord): LoginRecord {
    return LoginRecord(
        innerToken = record.innerToken?.deepCopy(),
        profile = record.profile?.deepCopy()
    )
}
