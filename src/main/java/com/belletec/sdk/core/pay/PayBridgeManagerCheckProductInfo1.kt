/*
 * Turns a product-detail lookup into a yes/no verdict for the order. A null or empty list, or a
 * first entry the mapper cannot convert, reports the order unchanged as invalid. Otherwise the
 * mapped product is stored on the order before it is reported as valid.
 */
package com.belletec.sdk.core.pay

import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.pay.model.FunnyIAPProduct
import com.belletec.sdk.core.pay.model.FunnyPayError
import com.belletec.sdk.core.pay.model.FunnyProductDetail

/**
 * 校验阶段完成后的回调入口：若商品详情拉取成功，叠加到订单上，交由调用方进入创建订单阶段。
 */
internal class PayBridgeManagerCheckProductInfo1(
    private val callback: (order: FunnyIAPOrder, isValid: Boolean) -> Unit,
    private val order: FunnyIAPOrder
) : (FunnyPayError?, List<FunnyProductDetail>?) -> Unit {
    override fun invoke(error: FunnyPayError?, list: List<FunnyProductDetail>?) {
        // 检查商品详情是否获取成功并更新商品信息
        // 若列表为空或首项映射失败，视为校验不通过，把失败结果交给调用方处理
        if(list == null || list.isEmpty()) {
            callback.invoke(order, false)
            return
        }

        // Only the first detail is used and later entries are ignored. The error argument is never
        // read, so the list alone decides the verdict.
        val product: FunnyIAPProduct? = GoogleOrderProductMapper.map(list[0])
        if(product == null) {
            callback.invoke(order, false)
            return
        }

        // 商品信息有效，写入已映射的 product
        order.product = product
        callback.invoke(order, true)
    }

}
