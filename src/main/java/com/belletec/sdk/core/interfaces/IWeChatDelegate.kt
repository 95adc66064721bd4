/*
 * Callers may omit path and miniProgramType, which take their declared defaults; the call returns
 * a Boolean.
 */
package com.belletec.sdk.core.interfaces

import android.app.Activity

interface IWeChatDelegate {
    fun openMiniProgram(
        activity: Activity,
        miniProgramOriginId: String,
        path: String = "",
        miniProgramType: Int = 0
    ): Boolean
}
