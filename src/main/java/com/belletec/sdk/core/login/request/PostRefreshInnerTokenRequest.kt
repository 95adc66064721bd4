/*
 * Builds the POST that refreshes an InnerToken from its refreshToken, in one of two parameter
 * shapes. The one-argument primary constructor leaves the login category null. The secondary
 * constructor delegates to it and then stores a category and an OAuth name. No app-ID or
 * device-info flag is overridden, so both keep the base defaults.
 */
package com.belletec.sdk.core.login.request

import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.model.LoginCategory
import com.belletec.sdk.core.model.login.InnerToken
import com.belletec.sdk.core.network.RequestBuilder

/**
 * 刷新InnerToken
 */
class PostRefreshInnerTokenRequest(
    private val innerToken: InnerToken
) : RequestBuilder() {
    /**
     * Stays empty unless the secondary constructor is given an oauthName.
     */
    private var mOAuthName: String = ""
    private var mLoginCategory: LoginCategory? = null

    constructor(
        innerToken: InnerToken,
        loginCategory: LoginCategory? = null,
        oauthName: String = ""
    ) : this(innerToken) {
        mLoginCategory = loginCategory
        mOAuthName = oauthName
    }

    override fun method(): String {
        return "post"
    }

    override fun path() = "/account/refresh_token"

    override fun parameters(): HashMap<String, Any> {
        val parameters = super.parameters()
        // A stored category selects the login_category, refresh_token and oauth_name shape.
        if (mLoginCategory != null) {
            parameters["login_category"] = mLoginCategory!!.code
            parameters["refresh_token"] = innerToken.refreshToken
            parameters["oauth_name"] = mOAuthName
        } else {
            // Without a category the request uses client_id from GlobalManager.getAppId(),
            // grant_type "refresh_token" and refresh_token. refresh_token is the only key shared
            // by both shapes.
            parameters["client_id"] = GlobalManager.getAppId()
            parameters["grant_type"] = "refresh_token"
            parameters["refresh_token"] = innerToken.refreshToken
        }

        return parameters
    }
}
