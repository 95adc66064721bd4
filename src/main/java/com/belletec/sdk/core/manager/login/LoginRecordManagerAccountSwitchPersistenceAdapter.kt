/*
 * Implements AccountSwitchPersistenceAdapter by delegating every operation to LoginRecordManager
 * with the stored Context. snapshot pairs the current inner token with the persisted login
 * records. A failed record read aborts the snapshot by throwing. The write, restore and replace
 * methods return LoginRecordManager's boolean result unchanged, so the caller decides how to
 * handle false.
 */
package com.belletec.sdk.core.manager.login

import android.content.Context

import com.belletec.sdk.core.login.LoginRecordManager
import com.belletec.sdk.core.model.LoginRecord
import com.belletec.sdk.core.model.login.InnerToken

/**
 * 默认账号切换持久化适配器。
 *
 * `snapshot/restore` 直接依赖现有登录记录与 InnerToken 读写入口。
 */
internal class LoginRecordManagerAccountSwitchPersistenceAdapter(
    private val context: Context,
) : AccountSwitchPersistenceAdapter {

    override fun snapshot(): AccountSwitchPersistenceSnapshot {
        // Records are read before the token, and a null read throws
        // AccountSwitchPersistenceException instead of returning a snapshot without records.
        val records = LoginRecordManager.readPersistedLoginRecordsForAccountSwitch(context)
            ?: throw AccountSwitchPersistenceException("persisted login record read failed")
        return AccountSwitchPersistenceSnapshot(
            innerToken = LoginRecordManager.getInnerToken(context),
            loginRecords = records,
        )
    }

    override fun writeInnerToken(innerToken: InnerToken): Boolean {
        return LoginRecordManager.saveInnerTokenForAccountSwitch(context, innerToken)
    }

    override fun restoreInnerToken(innerToken: InnerToken?): Boolean {
        // A null innerToken is forwarded to LoginRecordManager as is.
        return LoginRecordManager.restoreInnerTokenForAccountSwitch(context, innerToken)
    }

    override fun replaceLoginRecords(records: List<LoginRecord>): Boolean {
        return LoginRecordManager.replaceAndPersistForAccountSwitch(context, records)
    }
}
