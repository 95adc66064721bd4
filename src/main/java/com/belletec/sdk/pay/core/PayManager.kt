/*
 * Loads payment channel implementations named in manifest metadata, keeps one per PayCategory, and
 * routes product queries, payments, purchase consumption and missing-order lookups to them.
 * initPayModule must run first: until it stores channels, every lookup misses, so queries return
 * empty lists and pay or consume report failure through their callbacks. Calls pick a channel
 * either by category or by matching a numeric code against PayCategory.code.
 */
package com.belletec.sdk.pay.core

import android.app.Activity
import com.belletec.sdk.base.utils.ParcelManifestUtil
import com.belletec.sdk.core.pay.interfaces.IPay
import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.pay.model.FunnyIAPPayer
import com.belletec.sdk.core.pay.model.FunnyIAPProduct
import com.belletec.sdk.core.pay.model.FunnyPayError
import com.belletec.sdk.core.pay.model.FunnyPayInfo
import com.belletec.sdk.core.pay.model.FunnyPayResult
import com.belletec.sdk.core.pay.model.FunnyPayStatus
import com.belletec.sdk.core.pay.model.FunnyProductDetail
import com.belletec.sdk.pay.core.model.PayCategory
import com.belletec.sdk.pay.core.utils.Logger
import java.util.EnumMap

object PayManager {
    /**
     * Set before loading, so any later call returns at once even when the first call found no
     * metadata or every entry failed.
     */
    private var isInit: Boolean = false
    /**
     * Holds one channel per category; a later metadata entry resolving to the same category
     * replaces the earlier one.
     */
    private var payMap: EnumMap<PayCategory, IPay> = EnumMap(PayCategory::class.java)

    /**
     * 初始化 pay module
     */
    fun initPayModule(activity: Activity,config:String) {
        if (isInit) {
            return
        }
        isInit = true

        val metaDatas = ParcelManifestUtil.findSupportMetaData4Key(activity, "funny_sdk_pay_")
        if (metaDatas.isEmpty()) {
            return
        }
        // Each entry has its own try, so a failing entry is logged as an error and the entries after
        // it still load.
        for ((index, value) in metaDatas) {
            try {
                Logger.logDebug("PayManager=> initPayModule supportSdkPlatform4Value=>index: $index, Value: $value")

                val currentClz = Class.forName(value)
                Logger.logDebug("PayManager=> initPayModule currentClz: ${currentClz.name}")

                // Needs a no-argument constructor; a class that is not an IPay throws
                // ClassCastException, which the catch below logs.
                val entity = currentClz.getDeclaredConstructor().newInstance() as IPay
                // The category is found by exact match of the metadata value against clzPath; a
                // class with no matching category is created but never initialized or stored.
                val pay = PayCategory.values()
                    .firstOrNull { it.clzPath == value }
                if (pay != null) {
                    entity.init(activity,config)
                    //暂时不支持同种支付方式注册到不同模块
                    payMap[pay] = entity
                }
            } catch (e: Exception) {
                Logger.logError("PayManager=> initModule error. message=${e.message}")
            }
        }
    }

    /**
     * 根据 productId 列表查询 Google Play 商品信息
     * @param list 商品ID列表
     * @param callBack 查询结果回调
     */
    fun fetchProductInfo(list: List<String>, callBack: (FunnyPayError?, List<FunnyProductDetail>) -> Unit) {
        // 默认使用 Google Play 支付方式
        val googlePayInstance = getPay(PayCategory.GooglePay)
        Logger.logInfo("PayManager=>fetchProductInfo - list: $list")
        if (googlePayInstance == null) {
            // With no Google Play channel, the caller gets a null error and an empty list, the
            // same shape as a successful query that found nothing.
            callBack.invoke(null, arrayListOf())
            return
        }
        Logger.logInfo("PayManager=>fetchProductInfo - googlePay: ${googlePayInstance.javaClass.name}")
        googlePayInstance.fetchProductInfo(list, callBack)
    }

    fun getMissingOrders(): ArrayList<String>{
        val googlePayInstance = getPay(PayCategory.GooglePay)
        // Returns an empty list when no Google Play channel is loaded.
        return googlePayInstance?.missingOrders ?: arrayListOf()
    }

    fun pay(activity: Activity, code: Int, payInfo: FunnyPayInfo, callBack: (FunnyPayResult) -> Unit) {
        Logger.logInfo("PayManager=>pay - payInfo: $payInfo")
        val payCategory = PayCategory.values().firstOrNull {
            it.code == code
        }
        Logger.logInfo("PayManager=>pay - category: $payCategory")

        val payInstance = payCategory?.let { getPay(it) }
        Logger.logInfo("PayManager=>pay - payInstance: $payInstance")
        // Reached both for a code matching no category and for a category with no loaded channel;
        // each gives status FAILURE with code -1.
        if (payInstance == null) {
            callBack.invoke(FunnyPayResult(-1, FunnyPayStatus.FAILURE, "", "未找到该支付方式"))
            return
        }
        // The channel takes an order: this flow has only the server's answer, so the order is made from it.
        val order = FunnyIAPOrder(payInfo.orderId, product = FunnyIAPProduct(id = payInfo.productId), payer = FunnyIAPPayer(), payment = code)
        // The channel's callback passes two values; only the first, the result, reaches the
        // caller.
        payInstance.pay(activity, order, payInfo) { result, _ -> callBack(result) }
    }

    fun consumeGooglePurchase(purchaseToken: String, callBack: (Int, String) -> Unit) {
        Logger.logInfo("PayManager=>consumePurchase - purchaseToken: $purchaseToken")
        // Only the empty string is rejected here, since the parameter type already rules out null.
        if (purchaseToken.isEmpty()) {
            callBack.invoke(-1, "purchaseToken is null or empty")
            return
        }
        val payCategory = PayCategory.values().firstOrNull {
            it.code == 2
        }
        Logger.logInfo("PayManager=>pay - category: $payCategory")

        val payInstance = payCategory?.let { getPay(it) }
        if (payInstance == null) {
            Logger.logInfo("PayManager=>consumePurchase - 未找到该支付方式")
            callBack.invoke( -1, "未找到该支付方式")
            return
        }
        payInstance.consumePurchase(purchaseToken, callBack)
    }

    fun getPay(payCategory: PayCategory): IPay? {
        return payMap[payCategory]
    }

    fun isPaymentExit(code: Int): Boolean {
        val payCategory = PayCategory.values().firstOrNull {
            it.code == code
        }
        // True only when the code matches a category and that category has a loaded channel; the
        // inner return leaves the function directly.
        return payCategory?.let { getPay(it) }?.let {
            return true
        } ?: false
    }
}
