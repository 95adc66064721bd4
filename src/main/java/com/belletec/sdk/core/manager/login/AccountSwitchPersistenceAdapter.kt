/*
 * Each mutating operation returns a Boolean success flag, and snapshot gives one combined view of
 * token and login records.
 */
package com.belletec.sdk.core.manager.login

import com.belletec.sdk.core.model.LoginRecord
import com.belletec.sdk.core.model.login.InnerToken

/**
 * 账户切换相关持久化存储的最小操作边界。
 *
 * 该边界只描述恢复事务需要的读取、写入、回滚与一致性读能力，不暴露底层存储实现。
 */
internal interface AccountSwitchPersistenceAdapter {
    fun snapshot(): AccountSwitchPersistenceSnapshot

    /**
     * Accepts null, unlike restoreInnerToken, which requires a token.
     */
    fun writeInnerToken(innerToken: InnerToken): Boolean

    fun replaceLoginRecords(records: List<LoginRecord>): Boolean

    fun restoreInnerToken(innerToken: InnerToken?): Boolean

}
