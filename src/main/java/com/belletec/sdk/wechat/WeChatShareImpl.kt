/*
 * WeChat IShare implementation whose init and share bodies are empty.
 */
package com.belletec.sdk.wechat

import com.belletec.sdk.base.share.interfaces.IShare

class WeChatShareImpl : IShare {

    override fun init() {
    }

    override fun share() {
    }
}
