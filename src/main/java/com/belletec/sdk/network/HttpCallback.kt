package com.belletec.sdk.network

interface HttpCallback {

    /**
     * Callers may omit headers, in which case it arrives as an empty string.
     */
    fun onResponse(code: Int, response: String, headers: String = "")

    fun onFailure(code: Int, message: String)
}
