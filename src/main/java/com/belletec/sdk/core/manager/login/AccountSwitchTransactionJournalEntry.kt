/*
 * Stored journal record: transaction state plus storage snapshots before and after the switch.
 */
package com.belletec.sdk.core.manager.login

internal data class AccountSwitchTransactionJournalEntry(
    val state: AccountSwitchTransactionState,
    val oldSnapshot: AccountSwitchPersistenceSnapshot,
    val newSnapshot: AccountSwitchPersistenceSnapshot,
)
