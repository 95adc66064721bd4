package com.belletec.sdk.network

interface HttpCallback {

    /**
     * Callers may omit headers, in which case it arrives as an empty string.
     */
    fun onResponse(code: Int, response: String, headers: String = "") {}

    /**
     * OkhttpManager answers here with the response headers (lower-case names); callers that take
     * them as text get them as a JSON object.
     */
    fun onResponse(code: Int, response: String, headers: HashMap<String, Any>) {
        onResponse(code, response, org.json.JSONObject(headers as Map<*, *>).toString())
    }

    fun onFailure(code: Int, message: String)
}
