/*
 * Pass-through wrapper that forwards the lookup's error and detail list unchanged to the supplied
 * callback. The caller sees exactly what the lookup reported.
 */
package com.belletec.sdk.core.pay

import com.belletec.sdk.core.pay.model.FunnyPayError
import com.belletec.sdk.core.pay.model.FunnyProductDetail

private class PayBridgeManagerFetchProductInfo1(
    private val callBack: (FunnyPayError?, List<FunnyProductDetail>?) -> Unit
) : (FunnyPayError?, List<FunnyProductDetail>?) -> Unit {
    override fun invoke(error: FunnyPayError?, payload: List<FunnyProductDetail>?) {
        // 转发商品详情查询结果（包含可选错误与详情列表）
        callBack.invoke(error, payload)
    }
}
