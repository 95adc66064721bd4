package com.belletec.sdk.core.manager.login

/**
 * Keeps one journal string; write and clear report success, read may return null.
 */
internal interface AccountSwitchJournalStorage {
    fun write(value: String): Boolean

    fun read(): String?

    fun clear(): Boolean
}
