/*
 * A message-only exception that is private, so only this file can construct it.
 */
package com.belletec.sdk.core.manager.login

internal class AccountSwitchPersistenceException(message: String) : Exception(message)
