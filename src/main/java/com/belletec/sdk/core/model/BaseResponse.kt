/*
 * Open base class for responses whose JSON has an integer "retcode" and a string "message".
 */
package com.belletec.sdk.core.model

import com.google.gson.annotations.SerializedName

open class BaseResponse(
    @SerializedName("retcode")
    var retcode: Int,
    @SerializedName("message")
    var message: String
)
