/*
 * Response carrying BaseResponse's retcode and message, plus uuid, order id, prepare id and WeChat
 * parameters when extend_wechat is present.
 */
package com.belletec.sdk.pay.core.model

import com.belletec.sdk.core.pay.model.WechatParam
import com.google.gson.annotations.SerializedName

class OrderInfo(retcode: Int, message: String, @SerializedName("uuid") var uuid: String, @SerializedName("order_id") var orderId: String, @SerializedName("prepare_id") var prepareId: String, @SerializedName("extend_wechat") var wechatParam: WechatParam? = null) :
    BaseResponse(retcode, message)
