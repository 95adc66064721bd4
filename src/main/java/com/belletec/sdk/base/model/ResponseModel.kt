/*
 * Carries a reply's status code and body, with all headers kept as one string.
 */
package com.belletec.sdk.base.model

data class ResponseModel(
    var statusCode: Int,
    var body: String,
    var headers: String
)
