/*
 * Persists the account-switch journal as one string under a single key in a private
 * SharedPreferences file.
 */
package com.belletec.sdk.core.manager.login

import android.content.Context
import android.content.SharedPreferences

/**
 * 用于保存账号切换事务日志的本地持久化存储类。
 *
 * 提供日志数据的读写与清除功能。
 */
internal class SharedPreferencesAccountSwitchJournalStorage(
    context: Context
) : AccountSwitchJournalStorage {

    private val preferences: SharedPreferences = context.getSharedPreferences(
        "com.belletec.funnysdk.account_switch_transaction",
        Context.MODE_PRIVATE
    )

    override fun read(): String? =
        preferences.getString("account_switch_transaction_v1", null)

    /**
     * commit writes synchronously and returns whether it succeeded, so write and clear report
     * failure to the caller.
     */
    override fun write(value: String): Boolean =
        preferences.edit().putString("account_switch_transaction_v1", value).commit()

    override fun clear(): Boolean =
        preferences.edit().remove("account_switch_transaction_v1").commit()
}
