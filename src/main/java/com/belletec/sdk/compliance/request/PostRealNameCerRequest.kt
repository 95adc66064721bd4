/*
 * Describes a POST that submits a name and ID number to the identity-auth fill path, with token
 * and app ID flags set.
 */
package com.belletec.sdk.compliance.request

import com.belletec.sdk.core.network.RequestBuilder

/**
 * 提交实名认证
 */
internal class PostRealNameCerRequest(val name: String, val id: String) : RequestBuilder() {

    override fun method() = "post"

    override fun path() = "/native/fill_identity_auth"

    /**
     * Starts from the base parameters and adds name and id_number, replacing any base entries with
     * those keys.
     */
    override fun parameters(): HashMap<String, Any> {
        val parameters = super.parameters()
        parameters["name"] = name
        parameters["id_number"] = id
        return parameters
    }

    override fun hasToken(): Boolean = true

    override fun isUseAppID() = true
}
