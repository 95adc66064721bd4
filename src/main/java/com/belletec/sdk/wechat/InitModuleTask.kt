/*
 * Module init hook. It logs the config and touches WeChatManager, whose first access registers the
 * WeChat and WeChat auth delegates.
 */
package com.belletec.sdk.wechat

import android.app.Activity
import com.belletec.sdk.base.utils.Logger
import com.belletec.sdk.core.base.BaseFunnyModule

class InitModuleTask : BaseFunnyModule() {

    override fun init(activity: Activity, configJson: HashMap<String, Any>) {
        Logger.logInfo("InitModuleTask=>WeChat Module init configJson:$configJson")
        WeChatManager.initModule()
    }
}
