/*
 * Routes payment operations to the IPay implementation registered for each PaymentType. init first
 * runs moduleInitReflection for the pay module, registers PayBridgeManager's payment observers and
 * then initialises every implementation in the map. pay looks up the requested type, while product lookup, missing-order and consume calls
 * always go to the googlePay entry. When the needed implementation is absent, each method answers
 * its callback directly with an error or an empty list instead of throwing, so callers always get
 * a reply.
 */
package com.belletec.sdk.core.pay

import android.app.Activity
import com.belletec.sdk.core.common.ModuleReflectInfo
import com.belletec.sdk.core.common.moduleInitReflection
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.pay.interfaces.IPay
import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.pay.model.FunnyPayError
import com.belletec.sdk.core.pay.model.FunnyPayInfo
import com.belletec.sdk.core.pay.model.FunnyPayResult
import com.belletec.sdk.core.pay.model.FunnyPayStatus
import com.belletec.sdk.core.pay.model.FunnyProductDetail
import com.belletec.sdk.core.pay.model.PaymentType
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.resource.R
import java.util.concurrent.ConcurrentHashMap

internal object PayCoreManager {
    private const val TAG = "PayCoreManager"

    /**
     * Holds at most one implementation per type; a concurrent map lets register and the lookups
     * run on different threads.
     */
    private var payMap = ConcurrentHashMap<PaymentType, IPay>()

    /**
     * 初始化支付
     *
     * @param activity App的启动Activity
     */
    fun init(activity: Activity) {
        moduleInitReflection(activity, ModuleReflectInfo.Pay)
        // Charge analytics, found-receipt checks and the kept orders follow the payment events.
        PayBridgeManager.registerPayObserver()

        if (payMap.isEmpty()) {
            return
        }
        for (entry: Map.Entry<PaymentType, IPay> in payMap.entries) {
            val pay: IPay = entry.value
            // Each registered implementation is initialised with the launch activity and an empty
            // string.
            pay.init(activity, "")
        }
    }

    /**
     * 注册支付
     *
     * @param paymentType 支付方式
     * @param iPay 支付方式实现
     */
    fun register(paymentType: PaymentType, iPay: IPay) {
        Logger.logDebug("$TAG=>register - 注册支付服务 - paymentType: $paymentType")
        // Registering a type that is already present replaces the earlier implementation.
        payMap[paymentType] = iPay
    }

    /**
     * 发起支付
     *
     * @param order 服务端下发的买点订单
     * @param paymentType 支付方式
     * @param payInfo 支付信息
     * @param callBack 支付结果回调
     */
    fun pay(
        activity: Activity,
        order: FunnyIAPOrder,
        paymentType: PaymentType,
        payInfo: FunnyPayInfo,
        callBack: (FunnyPayResult, FunnyIAPOrder) -> Unit
    ) {
        Logger.logInfo("$TAG=>pay - paymentType:$paymentType, payInfo: $payInfo")
        val payInstance = payMap[paymentType]
        Logger.logInfo("PayManager=>pay - payInstance: $payInstance")
        // With no implementation, the callback fires at once on the caller's thread with a FAILURE
        // result, the code from missingPaymentMethodErrorCode and a localised message.
        if (payInstance == null) {
            val funnyPayResult = FunnyPayResult(
                code = missingPaymentMethodErrorCode(),
                status = FunnyPayStatus.FAILURE,
                msg = "",
                errorMsg = LangUtil.getFunnyString(activity, R.string.funny_pay_method_not_found)
            )
            callBack.invoke(funnyPayResult, order)
            return
        }
        // From here the implementation owns the flow and must invoke callBack itself.
        payInstance.pay(activity, order, payInfo, callBack)
    }

    /**
     * Code reported when no implementation is registered for the requested payment type.
     */
    internal fun missingPaymentMethodErrorCode(): Int {
        return -2006
    }

    /**
     * 获取商品详情
     *
     * @param list 商品ID列表
     * @param callBack 商品详情回调
     */
    fun fetchProductInfo(
        list: List<String>,
        callBack: (
            funnyPayError: FunnyPayError?,
            funnyProductInfoList: List<FunnyProductDetail>
        ) -> Unit
    ) {
        // Only the googlePay entry serves product details, whatever other types are registered.
        val payInstance = payMap[PaymentType.googlePay]
        Logger.logInfo("$TAG=>fetchProductInfo - list: $list")
        if (payInstance == null) {
            // Without googlePay the caller gets a null error and an empty list, the same shape as
            // a lookup that found no products.
            callBack.invoke(null, arrayListOf())
            return
        }
        Logger.logInfo("$TAG=>fetchProductInfo - googlePay: ${payInstance.javaClass.name}")
        payInstance.fetchProductInfo(list, callBack)
    }

    /**
     * 获取丢单
     *
     * @return 丢单列表
     */
    fun getMissingOrders(): ArrayList<String> {
        val payInstance = payMap[PaymentType.googlePay]
        // An empty list is returned when googlePay is not registered.
        return payInstance?.missingOrders ?: arrayListOf()
    }

    fun refreshGoogleMissingPurchases(callback: (ArrayList<String>) -> Unit) {
        val payInstance = payMap[PaymentType.googlePay]
        // Without googlePay the callback still fires, with an empty list.
        if (payInstance == null) {
            callback.invoke(arrayListOf())
            return
        }
        payInstance.refreshMissingPurchases(callback)
    }

    /**
     * 消耗订单
     *
     * @param purchaseToken 订单令牌
     * @param callBack 消耗结果回调
     */
    fun consumeGooglePurchase(purchaseToken: String, callBack: (Int, String) -> Unit) {
        Logger.logInfo("PayManager=>consumePurchase - purchaseToken: $purchaseToken")
        // An empty token is rejected with -1 before any implementation is looked up.
        if (purchaseToken.isEmpty()) {
            callBack.invoke(-1, "purchaseToken is null or empty")
            return
        }
        val googlePay = payMap[PaymentType.googlePay]
        if (googlePay == null) {
            Logger.logInfo("PayManager=>consumePurchase - 未找到该支付方式")
            callBack.invoke(
                -1,
                LangUtil.getFunnyString(GlobalManager.activity, R.string.funny_pay_method_not_found)
            )
            return
        }
        googlePay.consumePurchase(purchaseToken, callBack)
    }

    /**
     * 获取支付方式
     *
     * @param paymentType 支付方式
     * @return 支付方式实现
     */
    fun getPay(paymentType: PaymentType): IPay? {
        return payMap[paymentType]
    }

    /**
     * 获取支付方式是否存在于Map中
     */
    fun isPaymentExit(paymentType: PaymentType): Boolean {
        // True only when an implementation has been registered for the type.
        return payMap[paymentType] != null
    }
}
