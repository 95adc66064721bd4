/*
 * Builds the request for the app init info path at version v2, with an empty body, adding device
 * and package parameters and using the app ID and channel.
 */
package com.belletec.sdk.core.network.request

import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.network.RequestBuilder

class GetAppServerConfigRequest : RequestBuilder() {
    override fun path() = "/app/init_info"
    override fun version() = "v2"
    override fun body() = ""
    override fun parameters(): HashMap<String, Any> {
        // Starts from the base parameters so shared entries stay, then adds or overwrites these
        // two keys.
        val parameters = super.parameters()
        parameters["device_category"] = "android"
        parameters["package_name"] = GlobalManager.getPackageName()
        return parameters
    }

    override fun isUseAppID() = true

    override fun isUseChannel() = true
}
