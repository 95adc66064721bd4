/*
 * Response that adds a Gson-mapped order_id to the retcode and message passed to BaseResponse.
 */
package com.belletec.sdk.pay.core.model

import com.google.gson.annotations.SerializedName

class VerifyBean(
    retcode: Int, message: String,
    @SerializedName("order_id") var orderId: String
) : BaseResponse(retcode, message)
