/*
 * Builds the password-change POST used to recover a password. It sends the account, the check
 * code, the code category's id and an MD5Util digest of the new password, with the app-ID flag on.
 */
package com.belletec.sdk.core.login.request

import com.belletec.sdk.core.enums.CodeCategory
import com.belletec.sdk.core.network.RequestBuilder
import com.belletec.sdk.base.utils.MD5Util

/**
 * 找回密码
 */
class PostRetrievePasswordRequest(
    val account: String,
    val chkCode: String,
    val password: String,
    val codeCategory: CodeCategory
) :
    RequestBuilder() {
    override fun path() = "/account/change_password"

    override fun method(): String {
        return "post"
    }

    override fun parameters(): HashMap<String, Any> {
        val parameters = super.parameters()
        parameters["account"] = account
        parameters["chk_code"] = chkCode
        // Sends codeCategory.id, the same field PostSendSmsCodeRequest sends under code_category.
        parameters["code_category"] = codeCategory.id
        parameters["password"] = MD5Util.getMD5String(password)
        return parameters
    }

    override fun isUseAppID(): Boolean {
        return true
    }
}
