/*
 * Compliance callback with an integer code, nullable user info and a nullable extra map; it may
 * throw JSONException.
 */
package com.belletec.sdk.core.listener

import com.belletec.sdk.core.model.AuthLoginResult

import org.json.JSONException

interface TapTapComplianceListener {
    @Throws(JSONException::class)
    fun onComplianceResult(code : Int, authUserInfo : AuthLoginResult?, extra: Map<String, Any>?)
}
