/*
 * Forwards init, region, language and logging calls one-to-one to GlobalManager, LangUtil and
 * BridgeCoreManager, holding no state of its own.
 */
package com.belletec.sdk.bridge.godot.handler

import android.app.Activity

import com.belletec.sdk.core.bridge.BridgeCoreManager
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.utils.LangUtil

/** 生产默认实现：直接转发给 [GlobalManager] 与 [BridgeCoreManager] 的 static 入口。 */
internal object DefaultGlobalGateway : GlobalGateway {
    override fun init(activity: Activity, configJson: String?) {
        GlobalManager.init(activity, configJson)
    }

    override fun isMainland(): Boolean = GlobalManager.isMainLand()

    override fun updateLanguage(language: String, activity: Activity) {
        GlobalManager.updateLang(language, activity)
    }

    /**
     * Reads the language through LangUtil for the given activity, while updateLanguage writes it
     * through GlobalManager.
     */
    override fun currentLanguage(activity: Activity): String = LangUtil.getCurLang(activity)

    override fun enableLog(enable: Boolean) {
        BridgeCoreManager.enableLog(enable)
    }
}
