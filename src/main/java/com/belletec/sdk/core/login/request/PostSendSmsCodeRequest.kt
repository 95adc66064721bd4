/*
 * Builds the POST that asks the server to create a code for an account. It sends the account with
 * the ids of the code action and the code category, with the hasToken and app-ID flags on.
 */
package com.belletec.sdk.core.login.request

import com.belletec.sdk.core.enums.CodeAction
import com.belletec.sdk.core.enums.CodeCategory
import com.belletec.sdk.core.network.RequestBuilder

/**
 * 发送短信验证码
 */
class PostSendSmsCodeRequest(
    private val account: String,
    private val codeAction: CodeAction,
    private val codeCategory: CodeCategory
) : RequestBuilder() {
    override fun path() = "/common/create_code"

    override fun method(): String {
        return "post"
    }

    override fun parameters(): HashMap<String, Any> {
        val parameters = super.parameters()
        parameters["account"] = account
        // Both enums are sent by their id values, so the parameters carry ids rather than enum
        // names.
        parameters["code_action"] = codeAction.id
        parameters["code_category"] = codeCategory.id
        return parameters
    }

    override fun hasToken(): Boolean {
        return true
    }

    override fun isUseAppID(): Boolean {
        return true
    }

}
