/*
 * Request for the announcement list at a fixed path. It adds the current language to the base
 * parameters and returns true from isUseAppID.
 */
package com.belletec.sdk.operations

import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.network.RequestBuilder
import com.belletec.sdk.core.utils.LangUtil

/**
 * 公告列表请求
 */
class GetAnnouncementRequest : RequestBuilder() {

    override fun path(): String {
        return "/app_announcement/list"
    }

    override fun parameters(): HashMap<String, Any> {
        // Starts from the base builder's map so its shared parameters stay; "language" is written
        // on top of them.
        val parameters = super.parameters()
        val curLang = LangUtil.getCurLang(GlobalManager.activity)
        parameters["language"] = curLang

        return parameters
    }
    override fun isUseAppID(): Boolean {
        return true
    }
}
