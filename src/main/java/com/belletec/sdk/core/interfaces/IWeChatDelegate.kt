package com.belletec.sdk.core.interfaces

import android.app.Activity

internal interface IWeChatDelegate {
    fun openMiniProgram(
        activity: Activity,
        miniProgramOriginId: String,
        path: String = "",
        miniProgramType: Int = 0
    ): Boolean
}
