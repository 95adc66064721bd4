/*
 * Defines reading, whole-list writing and pre-repair preservation of the persisted login records
 * for the repository.
 */
package com.belletec.sdk.core.login

import com.belletec.sdk.core.model.LoginRecord

/**
 * 本地登录记录存储边界。
 */
interface LoginRecordStore {
    fun read(): LoginRecordReadResult

    fun write(records: List<LoginRecord>): LoginRecordWriteResult

    /**
     * 在修复写入前保留原始数据。
     * 返回 false 时仓库不写入并保持 dirty 状态。
     */
    fun preserveForRecovery(): Boolean
}
