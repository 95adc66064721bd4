/*
 * Holds the persisted token and login records. Every construction copies its inputs, so later
 * changes to the caller's objects do not reach the snapshot. Equality compares contents.
 */
package com.belletec.sdk.core.manager.login

import com.belletec.sdk.core.model.LoginRecord
import com.belletec.sdk.core.model.login.InnerToken

/**
 * 持久化登录与多账号主状态的一致快照。
 */
internal class AccountSwitchPersistenceSnapshot(
    innerToken: InnerToken?,
    loginRecords: List<LoginRecord>
) {
    // 构造时深拷贝传入的令牌与登录记录
    val innerToken: InnerToken? = innerToken?.deepCopy()

    val loginRecords: List<LoginRecord> = loginRecords.map { deepCopyLoginRecord(it) }

    /**
     * Passing its own fields back through the constructor yields fresh copies.
     */
    internal fun deepCopy(): AccountSwitchPersistenceSnapshot {
        return AccountSwitchPersistenceSnapshot(innerToken, loginRecords)
    }

    /**
     * Omitted arguments reuse the current fields, which the constructor then copies again.
     */
    internal fun copy(
        innerToken: InnerToken? = this.innerToken,
        loginRecords: List<LoginRecord> = this.loginRecords
    ): AccountSwitchPersistenceSnapshot {
        return AccountSwitchPersistenceSnapshot(innerToken, loginRecords)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is AccountSwitchPersistenceSnapshot) {
            return false
        }
        return innerToken == other.innerToken && loginRecords == other.loginRecords
    }

    override fun hashCode(): Int {
        // A null token hashes as 0, which matches equals treating two null tokens as equal.
        return (innerToken?.hashCode() ?: 0) * 31 + loginRecords.hashCode()
    }
}
