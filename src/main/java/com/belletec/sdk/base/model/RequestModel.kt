/*
 * Describes one outgoing request by its URL, method, timeout, headers, parameters and body.
 */
package com.belletec.sdk.base.model

import java.util.HashMap

/**
 * Timeout defaults to 15 and the strings to empty, but both maps must be passed in.
 */
data class RequestModel(
    var url: String = "",
    var method: String = "",
    var timeout: Int = 15,
    var headers: HashMap<String, String>,
    var parameters: HashMap<String, Any>,
    var body: String = ""
)
