/*
 * Holds a shared default open mode, DIALOG at first, for callers that pass no explicit mode.
 */
package com.belletec.sdk.core.usercenter

object UserCenterOpenModeSelector {
    @Volatile
    var openMode: UserCenterOpenMode = UserCenterOpenMode.DIALOG

    fun resolve(candidate: UserCenterOpenMode?): UserCenterOpenMode {
        return candidate ?: openMode
    }
}
