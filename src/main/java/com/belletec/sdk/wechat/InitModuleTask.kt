package com.belletec.sdk.wechat

import android.app.Activity
import com.belletec.sdk.base.utils.Logger
import com.belletec.sdk.core.interfaces.IFunnyModule

class InitModuleTask : IFunnyModule {

    override fun init(activity: Activity, configJson: String) {
        Logger.logInfo("InitModuleTask=>WeChat Module init configJson:$configJson")
        // configJson is only logged; the useful effect is WeChatManager's registration on first
        // access.
        WeChatManager.initModule()
    }
}
