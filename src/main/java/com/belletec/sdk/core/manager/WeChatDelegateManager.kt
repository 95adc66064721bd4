/*
 * Holds one IWeChatDelegate and forwards mini-program launches to it; until register runs,
 * openMiniProgram returns false.
 */
package com.belletec.sdk.core.manager

import android.app.Activity
import com.belletec.sdk.core.interfaces.IWeChatDelegate

object WeChatDelegateManager {

    private var iWeChatDelegate: IWeChatDelegate? = null

    fun register(wechatDelegate: IWeChatDelegate) {
        // A later register replaces the previous delegate.
        this.iWeChatDelegate = wechatDelegate
    }

    fun openMiniProgram(
        activity: Activity,
        miniProgramOriginId: String,
        path: String = "",
        miniProgramType: Int = 0): Boolean {
        return iWeChatDelegate?.openMiniProgram(activity, miniProgramOriginId, path, miniProgramType) ?: false
    }
}
