/*
 * Error from service calls, filled by Gson from the code, message and TraceID fields, with -1 and
 * empty-string defaults.
 */
package com.belletec.sdk.core.base

import com.google.gson.annotations.SerializedName

open class BaseServiceError (
    @SerializedName("code")
    var code: Int = -1,

    @SerializedName("message")
    var message: String = "",

    @SerializedName("TraceID")
    var traceId: String = ""
) {
    override fun toString(): String {
        return "[code: $code, message: $message, traceId: $traceId]"
    }
}
