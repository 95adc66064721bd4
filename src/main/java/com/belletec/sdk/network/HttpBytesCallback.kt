/*
 * Receives an HTTP result as raw bytes with headers, or a failure.
 */
package com.belletec.sdk.network

interface HttpBytesCallback {
    fun onResponse(code: Int, response: ByteArray, headers: HashMap<String,Any>)
    fun onFailure(code: Int, message: String)
}
