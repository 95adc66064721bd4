/*
 * Holds the shared default open mode, DIALOG at first, that the customer module sets; resolve
 * returns the caller's explicit mode, or this default when it gets null.
 */
package com.belletec.sdk.core.customer

object CustomerOpenModeSelector {
    @Volatile
    private var openMode: CustomerOpenMode = CustomerOpenMode.DIALOG

    fun getOpenMode(): CustomerOpenMode = openMode

    fun setOpenMode(mode: CustomerOpenMode) {
        openMode = mode
    }

    fun resolve(candidate: CustomerOpenMode?): CustomerOpenMode = candidate ?: openMode
}
