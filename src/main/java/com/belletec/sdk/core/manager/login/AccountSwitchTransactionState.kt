/*
 * Journal states: switch writes in progress, or old state must be restored.
 */
package com.belletec.sdk.core.manager.login

internal enum class AccountSwitchTransactionState {
    PREPARED,
    ROLLBACK_REQUIRED,
}
