/*
 * Picks a login open mode: the given candidate, else the shared default.
 */
package com.belletec.sdk.core.login

object LoginOpenModeSelector {
	@Volatile
	var openMode: LoginOpenMode = LoginOpenMode.DIALOG

	fun resolve(candidate: LoginOpenMode?): LoginOpenMode = candidate ?: openMode
}
