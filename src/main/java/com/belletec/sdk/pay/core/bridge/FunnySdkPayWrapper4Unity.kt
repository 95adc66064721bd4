/*
 * Bridges calls from Unity into the pay SDK. Each method forwards to PayGlobalManager, PayManager
 * or DeviceTool and reports back through a FunnySdkUnityCallBack. Input errors are reported at
 * once on the calling thread. Asynchronous pay and product results are first posted to the main
 * looper through mHandler and then handed to UnityThreadHandler. RegisterEventMessage and InitSdk
 * both initialise PayGlobalManager with UnityPlayer.currentActivity, so either one prepares the
 * SDK.
 */
package com.belletec.sdk.pay.core.bridge

import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.belletec.sdk.base.unity.UnityThreadHandler
import com.belletec.sdk.base.unity.callback.FunnySdkUnityCallBack
import com.belletec.sdk.base.utils.DeviceTool
import com.belletec.sdk.base.utils.JSONTool
import com.belletec.sdk.pay.core.PayGlobalManager
import com.belletec.sdk.pay.core.PayManager
import com.belletec.sdk.core.pay.model.FunnyPayInfo
import com.belletec.sdk.core.pay.model.FunnyPayStatus
import com.belletec.sdk.pay.core.model.PayCategory
import com.belletec.sdk.pay.core.unity.FunnyPayUnityListenerManager
import com.belletec.sdk.pay.core.unity.listener.FunnySdkUnityListener
import com.belletec.sdk.pay.core.utils.Logger
import com.unity3d.player.UnityPlayer
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FunnySdkPayWrapper4Unity {

    /**
     * Bound to the main looper. Pay and product results are posted through it, so their dispatch
     * to UnityThreadHandler starts on the main thread, whatever thread PayManager calls back on.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * 注册事件监听
     * @param funnySdkUnityListener 监听器
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun RegisterEventMessage(funnySdkUnityListener: FunnySdkUnityListener) {
        Logger.logInfo("FunnySdkPayWrapper4Unity=>RegisterEventMessage")
        //注册事件监听
        FunnyPayUnityListenerManager.register(funnySdkUnityListener)
        // The listener is registered before init runs, so it is already in place during
        // initialisation.
        PayGlobalManager.init(UnityPlayer.currentActivity)
    }

    /**
     * 初始化SDK
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun InitSdk() {
        // Debug logging is switched on every time InitSdk is called, with no flag to turn it off.
        Logger.enableDebug(true)
        Logger.logInfo("FunnySdkPayWrapper4Unity=>InitSdk")
        PayGlobalManager.init(UnityPlayer.currentActivity)
    }

    /**
     * 获取设备ID
     * @return 设备ID
     */
    fun GetDeviceId(): String {
        val deviceId = DeviceTool.getDeviceId(UnityPlayer.currentActivity)
        Logger.logInfo("FunnySdkPayWrapper4Unity=>GetDeviceId - deviceId: $deviceId")
        return deviceId
    }

    /**
     * 获取环境名称
     * @return 环境名称
     */
    fun GetEnvironmentName(): String {
        val serverRegion = PayGlobalManager.getServerRegion(UnityPlayer.currentActivity)
        // Region 0 gives "mainland" and 2 gives "russia". Any other value, such as 1 or -1, falls
        // through to "overseas".
        val EnvironmentName = when(serverRegion){
            0 -> "mainland"
            2 -> "russia"
            else -> "overseas"
        }
        Logger.logInfo("FunnySdkPayWrapper4Unity=>GetEnvironmentName - EnvironmentName: $EnvironmentName")
        return EnvironmentName
    }

    /**
     * 判断是否存在在指定支付方式
     * @param code 支付方式值，参考[PayCategory]
     * @return true: 存在，false: 不存在
     */
    fun HasPayment(code: Int): Boolean {
        Logger.logInfo("FunnySdkPayWrapper4Unity=>HasPayment - code: $code")
        // The PayManager answer is returned unchanged. No Unity callback is involved.
        val isPaymentExit = PayManager.isPaymentExit(code)
        Logger.logInfo("FunnySdkPayWrapper4Unity=>HasPayment - paymentExit: $isPaymentExit")
        return isPaymentExit
    }

    /**
     * 执行支付流程
     * @param code 支付方式编码
     * @param jsonParams 下单参数
     * @param funnyUnityCallBack 支付回调结果
     */
    fun ExecutePayment(code: Int, jsonParams: String, funnyUnityCallBack: FunnySdkUnityCallBack) {
        // The pay callback and the catch block share this flag, so the callback passes on at most
        // one pay result. The catch block also skips its failure report once a pay result has been
        // taken.
        val callbackOnce = AtomicBoolean(false)
        try {
            Logger.logInfo("FunnySdkPayWrapper4Unity=>ExecutePayment - code: $code, ExecutePayment: $jsonParams")
            //校验支付参数
            val payInfo = JSONTool.fromJson(jsonParams, FunnyPayInfo::class.java)
            if (payInfo == null) {
                funnyUnityCallBack.InvokeFailureHandler(-1, "payInfo is null or empty")
                return
            }
            val orderId = payInfo.orderId
            // Each category is checked for its own fields: GooglePay needs orderId, AliPay needs
            // prepayId, and WechatPay needs prepayId and wechatParam. For example, AliPay with an
            // empty prepayId fails with -1 and PayManager.pay is never called. Other codes go
            // straight to PayManager.pay.
            if (code == PayCategory.GooglePay.code && orderId.isEmpty()){
                funnyUnityCallBack.InvokeFailureHandler(-1, "orderId is null or empty")
                return
            }
            val prepayId = payInfo.prepayId
            if (code == PayCategory.AliPay.code && prepayId.isEmpty()){
                funnyUnityCallBack.InvokeFailureHandler(-1, "prepayId is null or empty")
                return
            }
            if (code == PayCategory.WechatPay.code){
                if (prepayId.isEmpty()) {
                    funnyUnityCallBack.InvokeFailureHandler(-1, "prepayId is null or empty")
                    return
                }
                if (payInfo.wechatParam == null) {
                    funnyUnityCallBack.InvokeFailureHandler(-1, "wechatParam is null or empty")
                    return
                }
            }
            //执行支付流程
            PayManager.pay(UnityPlayer.currentActivity, code, payInfo) { payResult ->
                if (!callbackOnce.compareAndSet(false, true)) {
                    Logger.logWarn("FunnySdkPayWrapper4Unity=>ExecutePayment - 忽略重复支付回调，orderId=${payInfo.orderId}, result=$payResult")
                    return@pay
                }
                // The flag is set before posting, so a second callback is dropped even if the
                // first post has not run yet.
                mHandler.post {
                    when (payResult.status) {
                        FunnyPayStatus.SUCCESS -> {
                            UnityThreadHandler.invokeSuccessHandler(funnyUnityCallBack, payResult.msg)
                        }

                        // FAILURE and CANCEL both reach Unity as failures with the result's own
                        // code and errorMsg. Only SUCCESS passes msg.
                        FunnyPayStatus.FAILURE, FunnyPayStatus.CANCEL -> {
                            UnityThreadHandler.invokeFailureHandler(funnyUnityCallBack, payResult.code, payResult.errorMsg)
                        }

                        else -> {
                        }
                    }
                }
            }
        }catch (e: Exception){
            // Parse or pay exceptions are logged and reported to Unity as a failure with code -1,
            // unless a pay result was already delivered.
            Logger.logInfo("FunnySdkPayWrapper4Unity=>ExecutePayment - Exception - error: ${e.message}")
            if (callbackOnce.compareAndSet(false, true)) {
                funnyUnityCallBack.InvokeFailureHandler(-1, e.message ?: "execute payment failed")
            }
        }
    }

    /**
     * 获取商品列表
     * @param jsonParams 包含商品ID的JSON字符串
     * @param funnyUnityCallBack 回调结果
     */
    fun FetchProductList(jsonParams: String, funnyUnityCallBack: FunnySdkUnityCallBack) {
        Logger.logInfo("FunnySdkPayWrapper4Unity=>FetchProductList - productInfo: $jsonParams")
        val productIds = JSONTool.stringToList(jsonParams)
        // A null or empty list fails with -1 before any fetch starts.
        if (productIds.isNullOrEmpty()) {
            funnyUnityCallBack.InvokeFailureHandler(-1, "sku list is null or empty")
            return
        }
        // One blank id rejects the whole request. Because forEach is inline, this return leaves
        // FetchProductList itself, not just the lambda.
        productIds.forEach {
            if (it.isNullOrBlank()) {
                funnyUnityCallBack.InvokeFailureHandler(-1, "one or more sku is null or empty")
                return
            }
        }
        // The fetch runs on the IO dispatcher in GlobalScope, so it is not cancelled with any
        // activity or Unity scene.
        GlobalScope.launch(Dispatchers.IO) {
            PayManager.fetchProductInfo(productIds) { exception, product ->
                mHandler.post {
                    if (exception == null) {
                        // An empty product list with no exception still counts as a failure.
                        if (product.isNullOrEmpty()) {
                            UnityThreadHandler.invokeFailureHandler(funnyUnityCallBack, -1, "product is null or empty")
                        } else {
                            UnityThreadHandler.invokeSuccessHandler(funnyUnityCallBack, JSONTool.toJson(product))
                        }
                    } else {
                        // The exception's own code and msg are sent to Unity, not -1.
                        UnityThreadHandler.invokeFailureHandler(funnyUnityCallBack, exception.code, exception.msg)
                    }
                }
            }
        }
    }

    /**
     * 完成商品订单
     * @param purchaseToken 购买凭证
     */
    fun FinishOrderStatus(purchaseToken: String){
        Logger.logInfo("FunnySdkPayWrapper4Unity=>FinishOrderStatus - purchaseToken: $purchaseToken")
        // The consume result is only logged. Unity gets no callback, so a caller cannot learn from
        // this method whether the purchase was consumed.
        PayManager.consumeGooglePurchase(purchaseToken) { code, msg ->
            Logger.logInfo("FunnySdkPayWrapper4Unity=>FinishOrderStatus - code: $code, message: $msg")
        }
    }
}
