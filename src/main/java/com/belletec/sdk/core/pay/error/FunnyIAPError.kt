/*
 * Defines payment errors with fixed codes and messages. They are built directly, or by wrapping an
 * existing service error.
 */
package com.belletec.sdk.core.pay.error

import com.belletec.sdk.core.base.BaseServiceError

class FunnyIAPError : BaseServiceError {

    constructor(code: Int, message: String) : super(code, message)

    /**
     * Wrapping passes code and message to the base constructor, then copies the trace id so the
     * error can still be traced.
     */
    constructor(error: BaseServiceError) : super(error.code, error.message) {
        traceId = error.traceId
    }

    /**
     * Each factory call builds a new instance. All codes are negative except the package-name one,
     * 31000.
     */
    companion object {
        /** 未登录账号 */
        fun getNotLogin(): FunnyIAPError = FunnyIAPError(-2001, "当前未登录账号")

        /** 商品数据错误 */
        fun getProductDataInvalid(): FunnyIAPError = FunnyIAPError(-2002, "商品数据错误，请检查商品编号与商品价格是否正确")

        /** 订单已取消 */
        fun getCancelled(): FunnyIAPError = FunnyIAPError(-2003, "订单已被取消")

        /** 无任何服务可供支付 */
        fun getNoAnyPayment(): FunnyIAPError = FunnyIAPError(-2004, "无任何服务可供支付")

        /** 支付额度限制 */
        fun getLineOfLimit(): FunnyIAPError = FunnyIAPError(-2005, "支付额度限制")

        /** 当前应用包名配置不正确 */
        fun getPackageNameInvalid(): FunnyIAPError = FunnyIAPError(31000, "当前应用包名配置不正确，请检查后台与本地配置是否一致")

        /** 网络连接失败 */
        fun getNetworkConnectFailed(): FunnyIAPError = FunnyIAPError(-2100, "网络连接失败")
    }
}
