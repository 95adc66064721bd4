/*
 * Base response model whose retcode and message fields Gson maps by name.
 */
package com.belletec.sdk.pay.core.model

import com.google.gson.annotations.SerializedName

open class BaseResponse(
    @SerializedName("retcode")
    var retcode: Int,
    @SerializedName("message")
    var message: String
)
