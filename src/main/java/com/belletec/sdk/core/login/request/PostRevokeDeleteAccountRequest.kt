/*
 * Builds the POST that revokes a pending account deletion. It adds no parameters of its own and
 * depends only on the hasToken and app-ID flags being on.
 */
package com.belletec.sdk.core.login.request

import com.belletec.sdk.core.network.RequestBuilder

/**
 * 中台撤销注销账号
 */
class PostRevokeDeleteAccountRequest() : RequestBuilder() {
    override fun path() = "/native/recall_delete"

    override fun method(): String {
        return "post"
    }

    override fun hasToken(): Boolean {
        return true
    }

    override fun isUseAppID(): Boolean {
        return true
    }
}
