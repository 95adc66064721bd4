/*
 * Runs an in-app purchase from start to its final callback. pay fetches configuration first.
 * startPaymentFlow then picks a channel: directly when only one is configured, through a selection
 * dialog otherwise, or through the simulated path when that is enabled. createOrder checks the
 * channel, and for Google Play also the product, before a server order is created and handed to
 * PayCoreManager. Channel results go through dispatchChannelPayResult, which uses one
 * PayResultDeliveryGuard per payment so that exactly one success, failure or cancel reaches the
 * caller; success and uncertain results are confirmed by server verification first. Every terminal
 * result goes to both the IPayListener and PayObservable, while Google receipts that fail
 * verification or are found missing go to a lazily built processor sharing a token coordinator and
 * a main-thread handler.
 */
package com.belletec.sdk.core.pay

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.compliance.ComplianceCoreManager
import com.belletec.sdk.core.config.InternalConfiguration
import com.belletec.sdk.core.interfaces.IHttpListener
import com.belletec.sdk.core.interfaces.IPayListener
import com.belletec.sdk.core.manager.AppConfigManager
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.model.config.AppPayItemModel
import com.belletec.sdk.core.network.RequestHttpManager
import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.pay.model.FunnyIAPPayer
import com.belletec.sdk.core.pay.model.FunnyIAPProduct
import com.belletec.sdk.core.pay.model.FunnyPayError
import com.belletec.sdk.core.pay.model.FunnyPayInfo
import com.belletec.sdk.core.pay.model.FunnyPayResult
import com.belletec.sdk.core.pay.model.FunnyPayResultInfo
import com.belletec.sdk.core.pay.model.FunnyPayStatus
import com.belletec.sdk.core.pay.model.FunnyProductDetail
import com.belletec.sdk.core.pay.model.PaymentMode
import com.belletec.sdk.core.pay.model.PaymentType
import com.belletec.sdk.core.pay.observer.IPayObserver
import com.belletec.sdk.core.pay.observer.PayObservable
import com.belletec.sdk.core.pay.request.PostCreateOrderRequest
import com.belletec.sdk.core.pay.request.PostVerifyOrderRequest
import com.belletec.sdk.core.utils.JSONTool
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.resource.R
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

object PayBridgeManager {
    private const val TAG = "PayBridgeManager"

    // 返回页验单兜底开关。
    // true：未收到渠道明确结果时，先向服务端验单确认；
    // false：直接按取消处理。
    const val WECHAT_RETURN_VERIFY_ENABLED = true

    // 未收到渠道明确成功/失败时，等待服务端验单确认的时长。
    const val UNCERTAIN_VERIFY_TIMEOUT_MS = 3000L

    /**
     * Server code for the payment limit. On mainland it can show a health alert and delay the
     * failure; elsewhere the listener gets a message prefixed with the create-order text.
     */
    private const val PAYMENT_LIMIT_ERROR_CODE = 40021
    private const val PAYMENT_LIMIT_DIALOG_TITLE = "健康系统提示"
    private const val PAYMENT_LIMIT_DIALOG_ACTION = "我知道了"

    // 40021 支付额度限制的统一失败文案。
    private const val PAYMENT_LIMIT_FAIL_MESSAGE = "支付额度限制"

    val missReceiptList: MutableList<FunnyPayResultInfo> = mutableListOf()

    /**
     * Google purchaseToken 处理状态的协调器。
     */
    internal val googlePurchaseTokenCoordinator = GooglePurchaseTokenCoordinator()

    /**
     * Main-looper handler created on first use and given to the missing-purchase processor, so the
     * work it schedules runs on the main thread.
     */
    internal val googleVerificationHandler by lazy(GoogleVerificationHandlerFactory)

    /**
     * Built on first access from checkMissReceiptFromServer or from the default handoff in
     * handleVerifyOrderFailure. It gets verifyMissingPurchase to check a receipt with the server
     * and consumeGooglePurchaseInternal to consume it, and shares the single token coordinator, so
     * both entry paths see the same token state.
     */
    internal val googleMissingPurchaseProcessor by lazy { GoogleMissingPurchaseProcessorFactory() }

    // 拉起支付的统一入口：先拉取配置，再进入支付流程。
    fun pay(activity: Activity, order: FunnyIAPOrder, listener: IPayListener) {
        // Configuration is refetched for every payment. If the fetch fails, the caller and
        // observers get the fetch's own code and message and no order is started.
        InternalConfiguration.startWithFetchConfig { isSuccess, code, message ->
            if (isSuccess) {
                startPaymentFlow(activity, order, listener)
            } else {
                listener.onFail(order, code, message)
                PayObservable.notifyOnPaymentFailed(order, code, message)
            }
        }
    }

    fun startPaymentFlow(activity: Activity, order: FunnyIAPOrder, listener: IPayListener) {
        // Simulated mode skips the channel list, order creation and server verification in this
        // object completely.
        if(PayConfigManager.enableSimulatePay){
            startSimulatePaymentFlow(activity, order, listener)
            return
        }
        // 当前 AppConfig 中可用的支付渠道。
        val payItemList : List<AppPayItemModel> = AppConfigManager.getPayItemList()
        // An empty channel list fails before chargeStart, so analytics records no start for this
        // attempt.
        if (payItemList.isEmpty()) {
            listener.onFail(order, -2006,  LangUtil.getFunnyString(activity, R.string.funny_pay_no_service))
            PayObservable.notifyOnPaymentFailed(order, -2006,  LangUtil.getFunnyString(activity, R.string.funny_pay_no_service))
            return
        }
        AnalysisReportManager.chargeStart(order)
        Logger.logDebug("PayBridgeManager=>startPaymentFlow - payItemList:$payItemList")
        // With exactly one channel, status 1 and that channel's category are written onto the
        // order. In the dialog path, the order passed to onPayClick is the one sent to
        // createOrder, not the captured reference.
        if(payItemList.size == 1){
            // 只有一种支付方式时直接创建订单
            order.status = 1
            order.payment = payItemList.first().category
            createOrder(activity, order, listener)
        }else{
            // 多种支付方式时弹框让用户选择
            PayMutiSelectManager.mode = PayMutiSelectManager.Mode.DIALOG
            PayMutiSelectManager.show(activity, order, StartPaymentClickListener(listener, activity))
        }
    }

    fun startSimulatePaymentFlow(activity: Activity, order: FunnyIAPOrder, listener: IPayListener) {
        // Simulated orders are always tagged Simulated and forced to the WeChat Pay code, whatever
        // channels are configured, before SimulatePaymentManager takes over.
        markSimulatedPayment(order)
        order.status = 1
        order.payment = PaymentType.wechatPay.code
        AnalysisReportManager.chargeStart(order)
        SimulatePaymentManager.executePay(activity, order, listener)
    }

    fun createOrder(activity: Activity, order: FunnyIAPOrder, listener: IPayListener) {
        // The order is marked Formal before the channel check, so an order rejected here still
        // carries paymentMode Formal.
        markFormalPayment(order)
        if (!PayCoreManager.isPaymentExit(order.paymentType)) {
            listener.onFail(order, -2006, LangUtil.getFunnyString(activity, R.string.funny_pay_method_not_imported, order.paymentType.paymentName))
            PayObservable.notifyOnPaymentFailed(order, -2006, LangUtil.getFunnyString(activity, R.string.funny_pay_method_not_imported, order.paymentType.paymentName))
            return
        }

        Logger.logInfo("PayBridgeManager=>createOrder - 开始创建订单流程")
        // Google 支付先校验商品信息，再创建订单。
        if(order.paymentType == PaymentType.googlePay){
            // The Google product check passes only when the first fetched product maps to a
            // product, which is then stored on the order.
            checkProductInfo(order, PayBridgeManagerCreateOrder1(order, activity, listener))
        } else {
            createOrderRequest(activity, order, listener)
        }
    }

    fun createOrderRequest(activity: Activity, order: FunnyIAPOrder, listener: IPayListener) {
        RequestHttpManager.request(PostCreateOrderRequest(order), PayBridgeManagerCreateOrderRequest1(activity, order, listener))
    }

    fun handleCreateOrderFailure(activity: Activity, order: FunnyIAPOrder, listener: IPayListener, serviceError: BaseServiceError) {
        // Only 40021 is special-cased. Any other code goes to observers first and then to the
        // listener, with the server message unchanged.
        if (serviceError.code == PAYMENT_LIMIT_ERROR_CODE) {
            if (GlobalManager.isMainLand) {
                handleMainlandPaymentLimit(activity, order, listener, serviceError)
            } else {
                listener.onFail(order, serviceError.code, "创建订单失败 - message=${serviceError.message}", serviceError.traceId)
                PayObservable.notifyOnPaymentFailed(order, serviceError.code, serviceError.message, serviceError.traceId)
            }
            return
        }
        PayObservable.notifyOnPaymentFailed(order, serviceError.code, serviceError.message, serviceError.traceId)
        listener.onFail(order, serviceError.code, serviceError.message, serviceError.traceId)
    }

    private fun handleMainlandPaymentLimit(activity: Activity, order: FunnyIAPOrder, listener: IPayListener, serviceError: BaseServiceError) {
        // Without the compliance module the failure is reported at once. Otherwise it is reported
        // when the user confirms the alert, so the caller hears nothing until then.
        if (!ComplianceCoreManager.hasComplianceModule()) {
            notifyPaymentLimitFailed(order, listener, serviceError)
            return
        }

        val dialogShown = ComplianceCoreManager.showHealthAlert(
            activity = activity,
            title = PAYMENT_LIMIT_DIALOG_TITLE,
            content = serviceError.message,
            actionString = PAYMENT_LIMIT_DIALOG_ACTION,
            onAction = PaymentLimitAction(order, listener, serviceError)
        )

        // A false return from showHealthAlert falls back to reporting the failure immediately.
        if (!dialogShown) {
            notifyPaymentLimitFailed(order, listener, serviceError)
        }
    }

    internal fun notifyPaymentLimitFailed(order: FunnyIAPOrder, listener: IPayListener, serviceError: BaseServiceError) {
        // The server message is only used as the dialog body. Both the listener and the observers
        // get the fixed limit text with the server code and traceId.
        listener.onFail(order, serviceError.code, PAYMENT_LIMIT_FAIL_MESSAGE, serviceError.traceId)
        PayObservable.notifyOnPaymentFailed(order, serviceError.code, PAYMENT_LIMIT_FAIL_MESSAGE, serviceError.traceId)
    }

    fun executePayment(activity: Activity, order: FunnyIAPOrder, payInfo: FunnyPayInfo, listener: IPayListener) {
        Logger.logInfo("PayBridgeManager=>executePayment - 开始执行支付流程 - payment:${order.payment}")
        // onPaying and the processing notification fire once, before the channel is invoked.
        listener.onPaying()
        PayObservable.notifyOnPaymentProcessing(order)

        // 保证同一支付流程的成功 / 失败 / 取消结果只回调接入方一次。
        val payResultDeliverGuard = PayResultDeliveryGuard()
        // Resolved now, while the activity is at hand, for a later uncertain-result fallback that
        // has no activity.
        val cancelMessage = LangUtil.getFunnyString(activity, R.string.funny_pay_cancelled)

        // The channel callback can arrive more than once, for example a late success. The guard,
        // not this lambda, decides which call counts.
        PayCoreManager.pay(activity, order, order.paymentType, payInfo,
            PayBridgeManagerExecutePayment1(order, listener, payResultDeliverGuard, cancelMessage))
    }

    /**
     * 统一处理渠道支付回调，并保证结果只交付一次。
     */
    internal fun dispatchChannelPayResult(
        order: FunnyIAPOrder,
        payResult: FunnyPayResult,
        listener: IPayListener,
        deliver: PayResultDeliveryGuard,
        cancelMessage: String,
        verifyStarter: (FunnyIAPOrder, FunnyPayResultInfo?, IPayListener, PayResultDeliveryGuard) -> Unit = PayBridgeManagerDispatchChannelPayResult1,
        uncertainConfirmer: (FunnyIAPOrder, IPayListener, String, PayResultDeliveryGuard) -> Unit = PayBridgeManagerDispatchChannelPayResult2
    ) {
        // verifyStarter and uncertainConfirmer default to verifyOrder and
        // confirmUncertainPayResult and can be replaced by the caller. SUCCESS claims verification
        // and starts it. CANCEL and any unknown status deliver a terminal result at once.
        // PENDING_VERIFY goes to the fallback, which claims verification itself.
        when (payResult.status) {
            FunnyPayStatus.SUCCESS -> {
                Logger.logInfo("PayBridgeManager=>executePayment - 用户支付成功")
                // Claiming before verifying means a second SUCCESS, or a success after the
                // fallback has claimed, is dropped. Once claimed, the final result comes from
                // verification.
                if (!deliver.tryClaimVerify()) {
                    Logger.logWarn("PayBridgeManager=>executePayment - 本次支付已进入验单或已交付终态，丢弃迟到的成功回调")
                    return
                }
                // If starting verification throws, the guard is already claimed and nothing else
                // would report. Failure is therefore delivered here with code -1 and the exception
                // message.
                try {
                    verifyStarter(order, payResult.funnyPayResultInfo, listener, deliver)
                } catch (t: Throwable) {
                    Logger.logWarn("PayBridgeManager=>executePayment - 验单启动异常，按支付失败处理 - ${t.message}")
                    deliverFailure(
                        order = order,
                        code = -1,
                        message = "verify order failed: ${t.message}",
                        listener = listener,
                        deliver = deliver
                    )
                }
            }

            FunnyPayStatus.CANCEL -> {
                Logger.logInfo("PayBridgeManager=>executePayment - 用户取消支付")
                // Cancel carries the channel's own code and message, not cancelMessage.
                deliverCancel(order, payResult.code, payResult.errorMsg, listener, deliver)
            }

            FunnyPayStatus.PENDING_VERIFY -> {
                Logger.logInfo("PayBridgeManager=>executePayment - 未收到渠道回调，转入服务端验单确认")
                uncertainConfirmer(order, listener, cancelMessage, deliver)
            }

            else -> {
                // Any status other than SUCCESS, CANCEL and PENDING_VERIFY is a failure with the
                // channel's code and message.
                Logger.logInfo("PayBridgeManager=>executePayment - 用户支付失败 - code:${payResult.code}, errorMsg:${payResult.errorMsg}")
                deliverFailure(
                    order = order,
                    code = payResult.code,
                    message = payResult.errorMsg,
                    listener = listener,
                    deliver = deliver
                )
            }
        }
    }

    internal fun deliverCancel(
        order: FunnyIAPOrder,
        code: Int,
        message: String?,
        listener: IPayListener,
        deliver: PayResultDeliveryGuard
    ) {
        // Every terminal report in this object passes through tryDeliver; only the first caller
        // reaches the listener and observers.
        if (!deliver.tryDeliver()) {
            Logger.logWarn("PayBridgeManager=>deliverCancel - 当前支付流程已交付终态，忽略重复的取消结果")
            return
        }
        listener.onCancel(order, message.orEmpty())
        PayObservable.notifyOnPaymentCanceled(order, code, message.orEmpty())
    }

    private fun deliverFailure(
        order: FunnyIAPOrder,
        code: Int,
        message: String?,
        listener: IPayListener,
        deliver: PayResultDeliveryGuard
    ) {
        if (!deliver.tryDeliver()) {
            Logger.logWarn("PayBridgeManager=>deliverFailure - 当前支付流程已交付终态，忽略重复的失败结果")
            return
        }
        listener.onFail(order, code, message.orEmpty())
        PayObservable.notifyOnPaymentFailed(order, code, message.orEmpty())
    }

    /**
     * 渠道未给出明确成功 / 失败时，通过服务端验单确认支付结果。
     * 验单结果与超时竞争，先到者收口；超时或验单异常时按取消处理。
     *
     * 可选参数说明：
     * - `verifyEnabled`：兜底开关，默认 `WECHAT_RETURN_VERIFY_ENABLED`；
     *   为 false 时跳过验单直接按取消处理；
     * - `verifyRunner`：验单执行器；
     * - `scheduleTimeout`：超时调度器，默认用主线程 Handler 延迟执行，返回值用于取消调度。
     */
    internal fun confirmUncertainPayResult(
        order: FunnyIAPOrder,
        listener: IPayListener,
        cancelMessage: String,
        deliver: PayResultDeliveryGuard,
        verifyEnabled: Boolean = WECHAT_RETURN_VERIFY_ENABLED,
        verifyRunner: UncertainVerifyRunner = defaultUncertainVerifyRunner,
        scheduleTimeout: (Long, () -> Unit) -> (() -> Unit) = ::scheduleMainDelayed
    ) {
        // With the switch off, cancel is delivered with code -2003 and the resolved cancel
        // message, without claiming verification.
        if (!verifyEnabled) {
            Logger.logWarn("PayBridgeManager=>confirmUncertainPayResult - 兜底确认开关关闭，直接按取消处理")
            deliverCancel(order, -2003, cancelMessage, listener, deliver)
            return
        }
        // 与其他验单 / 终态结果竞争同一把锁，抢占失败则不再处理。
        if (!deliver.tryClaimVerify()) {
            Logger.logWarn("PayBridgeManager=>confirmUncertainPayResult - 本次支付已进入验单或已交付终态，忽略本次兜底确认")
            return
        }
        // verifySettled only decides between the timeout and the verification response. Winning it
        // does not ensure delivery, since tryDeliver can still refuse if another path already
        // finished.
        val verifySettled = AtomicBoolean(false)
        // Holds the canceller from scheduleTimeout. The verify callback reads it, so it must be
        // assigned before verifyRunner runs.
        val cancelTimeout = Ref.ObjectRef<() -> Unit>()

        val settleByCancel: () -> Unit =
            PayBridgeManagerConfirmUncertainPayResultSettleByCancel1(order, cancelMessage, listener, deliver)

        // 超时与验单响应共用 verifySettled，谁先到谁收口。
        cancelTimeout.element = try {
            // Example with the 3000 ms default: if no verify answer arrives within three seconds,
            // the timeout wins compareAndSet and delivers cancel. An answer at 3500 ms then loses
            // compareAndSet and is ignored, even if it says paid.
            scheduleTimeout(UNCERTAIN_VERIFY_TIMEOUT_MS, PayBridgeManagerConfirmUncertainPayResult2(verifySettled, settleByCancel))
        } catch (t: Throwable) {
            // If scheduling throws, verification never starts. The flag is set first so no late
            // path can settle again.
            Logger.logWarn("PayBridgeManager=>confirmUncertainPayResult - 超时调度失败，直接按取消处理 - ${t.message}")
            verifySettled.set(true)
            settleByCancel()
            return
        }

        try {
            // The runner may answer synchronously, and cancelTimeout is already set by then.
            // Whichever side wins compareAndSet removes the pending timeout.
            // A paid answer still needs tryDeliver. If another path already delivered, the success
            // is dropped without a callback.
            verifyRunner.verify(order,
                PayBridgeManagerConfirmUncertainPayResult3(verifySettled, cancelTimeout, deliver, order, listener, settleByCancel))
        } catch (t: Throwable) {
            // An exception from verify leads to cancel only if neither the timeout nor an earlier
            // answer has settled.
            Logger.logWarn("PayBridgeManager=>confirmUncertainPayResult - 验单执行异常，按取消处理 - ${t.message}")
            if (verifySettled.compareAndSet(false, true)) {
                cancelTimeout.element?.invoke()
                settleByCancel()
            }
        }
    }

    /**
     * Creates a new main-looper Handler on each call. The returned lambda removes exactly this
     * Runnable, and calling it after the task has run has no effect.
     */
    private fun scheduleMainDelayed(delayMs: Long, action: () -> Unit): () -> Unit {
        val handler = Handler(Looper.getMainLooper())
        val task = Runnable { action() }
        handler.postDelayed(task, delayMs)
        return RemoveCallbacksAction(handler, task)
    }

    /**
     * 标记为正式支付
     */
    internal fun markFormalPayment(order: FunnyIAPOrder) {
        order.paymentMode = PaymentMode.Formal
    }

    /**
     * 标记为模拟支付
     */
    internal fun markSimulatedPayment(order: FunnyIAPOrder) {
        order.paymentMode = PaymentMode.Simulated
    }

    /**
     * 目标订单尚未确定支付模式时，沿用源订单的支付模式。
     */
    internal fun propagatePaymentMode(source: FunnyIAPOrder, target: FunnyIAPOrder) {
        // Only Unknown is overwritten, so a target already marked Formal or Simulated keeps its
        // mode.
        if (target.paymentMode == PaymentMode.Unknown) {
            target.paymentMode = source.paymentMode
        }
    }

    /**
     * 发起订单验证。
     */
    internal fun verifyOrder(
        order: FunnyIAPOrder,
        payResultInfo: FunnyPayResultInfo?,
        listener: IPayListener,
        deliver: PayResultDeliveryGuard,
        runner: VerifyOrderRunner = defaultVerifyOrderRunner
    ) {
        Logger.logInfo("PayBridgeManager=>verifyOrder - 发起订单验证 - orderId:${order.orderId}")
        // dispatchChannelPayResult claims verification before calling this. Both outcomes are then
        // gated by tryDeliver.
        runner.verify(order, payResultInfo, VerifyOrderCallback(deliver, order, payResultInfo, listener))
    }

    internal fun handleVerifyOrderFailure(
        order: FunnyIAPOrder,
        payResultInfo: FunnyPayResultInfo?,
        listener: IPayListener,
        serviceError: BaseServiceError,
        handoff: (FunnyPayResultInfo, BaseServiceError) -> Unit = googleMissingPurchaseProcessor::handoffNormalFailure
    ) {
        // The caller is told of the failure before any Google handoff, so recovery of the receipt
        // happens after the listener has already seen onFail. The handoff runs only for Google
        // Play with a non-null receipt.
        listener.onFail(order, serviceError.code, serviceError.message, serviceError.traceId)
        PayObservable.notifyOnPaymentFailed(order, serviceError.code, serviceError.message, serviceError.traceId)
        // Google 支付验单失败时，把收据交给漏单处理器判定是否需要恢复。
        if (order.paymentType == PaymentType.googlePay && payResultInfo != null) {
            handoff(payResultInfo, serviceError)
        }
    }

    fun fetchProductInfo(list: List<String>, callBack: (error: FunnyPayError, productList: List<FunnyProductDetail>) -> Unit) {
        // An empty id list is answered synchronously with an error and an empty product list, and
        // PayCoreManager is not called.
        if (list.isEmpty()) {
            callBack(FunnyPayError(LangUtil.getFunnyString(GlobalManager.activity, R.string.funny_pay_product_list_empty)), mutableListOf())
            return
        }
        PayCoreManager.fetchProductInfo(list) { error, productList ->
            callBack(error ?: FunnyPayError(), productList)
        }
    }

    /**
     * 返回当前支付内核维护的漏单快照。
     */
    fun checkMissReceiptList(): ArrayList<String> {
        // Same as getMissingOrderSnapshot: both return what PayCoreManager.getMissingOrders
        // returns.
        return getMissingOrderSnapshot()
    }

    fun getMissingOrderSnapshot(): ArrayList<String> {
        return PayCoreManager.getMissingOrders()
    }

    /**
     * The snapshot is passed on as is. parseMissingPurchaseSnapshot turns it into receipt objects
     * that checkMissReceiptFromServer accepts.
     */
    fun refreshMissingPurchases(callback: (ArrayList<String>) -> Unit) {
        PayCoreManager.refreshGoogleMissingPurchases(RefreshMissingPurchasesCallback(callback))
    }

    /**
     * Entries that fail to parse or have an empty receipt are skipped and logged by index only, so
     * their contents stay out of the log; the rest keep their order. Example: for three strings
     * where the second has no receipt, two results come back and index=1 is logged.
     */
    internal fun parseMissingPurchaseSnapshot(snapshot: List<String>): List<FunnyPayResultInfo> {
        val list = mutableListOf<FunnyPayResultInfo>()
        snapshot.forEachIndexed { index, payInfoJson ->
            val payInfo = JSONTool.fromJson(payInfoJson, FunnyPayResultInfo::class.java)
            if (payInfo == null || payInfo.receipt.isEmpty()) {
                Logger.logWarn("PayBridgeManager=>parseMissingPurchaseSnapshot skipped index=$index")
                return@forEachIndexed
            }
            list.add(payInfo)
        }
        return list
    }

    /**
     * Each receipt goes to the processor separately, in list order. An empty list does nothing
     * beyond the log line.
     */
    fun checkMissReceiptFromServer(payInfoList: List<FunnyPayResultInfo>) {
        Logger.logInfo("PayBridgeManager=>checkMissReceiptFromServer - 开始验证 ${payInfoList.size} 条漏单收据")
        payInfoList.forEach { payInfo ->
            googleMissingPurchaseProcessor.process(payInfo)
        }
    }

    // 用漏单收据构造一笔 Google 订单，向服务端发起验单。
    internal fun verifyMissingPurchase(payInfo: FunnyPayResultInfo, callback: (GoogleVerificationResult) -> Unit) {
        // Only orderId and productId come from the receipt, with an empty payer and the payment
        // fixed to Google Play. The full payInfo is sent with the request alongside this order.
        val product = FunnyIAPProduct()
        product.id = payInfo.productId
        val order = FunnyIAPOrder(
            payInfo.orderId,
            product = product,
            payer = FunnyIAPPayer(),
            payment = PaymentType.googlePay.code
        )
        // Any successful response counts as verified; the body is not read.
        RequestHttpManager.request(PostVerifyOrderRequest(order, payInfo), VerifyMissingPurchaseListener(payInfo, callback))
    }

    /**
     * A consume code of 0 counts as success; the message is only logged.
     */
    internal fun consumeGooglePurchaseInternal(receipt: String, callback: (Boolean) -> Unit) {
        PayCoreManager.consumeGooglePurchase(receipt, PayBridgeManagerConsumeGooglePurchaseInternal1(receipt, callback))
    }

    /**
     * Receipts longer than 8 characters keep their first and last four characters, so a
     * 12-character receipt becomes 4 + *** + 4. Receipts of 8 or fewer characters become just ***.
     */
    internal fun maskReceipt(receipt: String): String {
        return if (receipt.length > 8) {
            "${receipt.take(4)}***${receipt.takeLast(4)}"
        } else {
            "***"
        }
    }

    /**
     * 不处理订单状态，只验证该商品是否存在。
     */
    fun checkProductInfo(order: FunnyIAPOrder, callback: (order: FunnyIAPOrder, isSuccess: Boolean) -> Unit) {
        // The fetch error is ignored; the result depends only on the first product that came back.
        fetchProductInfo(mutableListOf(order.product.id), PayBridgeManagerCheckProductInfo1(callback, order))
    }

    /**
     * 注册支付观察者
     */
    fun registerPayObserver() {
        // Only three events have effects: created orders are preserved, failed ones are removed,
        // and completion updates the global role, server and product values.
        val observer = object : IPayObserver {
            override fun onPaymentCreatedOrder(order: FunnyIAPOrder) {
                HandleSaveOrderManager.preserveOrder(order)
            }

            override fun onPaymentProcessing(order: FunnyIAPOrder) {

            }

            // An empty role name or id, or a server id below 0, leaves that global
            // unchanged; the product list is always replaced by this order's product alone.
            override fun onPaymentCompleted(order: FunnyIAPOrder) {
                if (order.gameRoleName.isNotEmpty()) {
                    GlobalManager.roleName = order.gameRoleName
                }
                if (order.gameServerId > -1) {
                    GlobalManager.serviceId = order.gameServerId.toString()
                }
                if (order.gameRoleId.isNotEmpty()) {
                    GlobalManager.roleId = order.gameRoleId
                }
                GlobalManager.productList.clear()
                GlobalManager.productList.add(order.product)
            }

            override fun onPaymentFailed(order: FunnyIAPOrder, code: Int, message: String, traceId: String) {
                // Failure removes the stored order, while cancellation leaves it in place.
                HandelRemoveSaveOrderManager.removeSaveOrder(order)
            }

            override fun onPaymentCanceled(order: FunnyIAPOrder, code: Int, message: String) {

            }

            override fun onMissOrderCheckSuccess(payInfoList: List<FunnyPayResultInfo>) {

            }
        }
        PayObservable.registerObserver(observer)
        // Analytics of the charge and the server check of found receipts.
        PayObservable.registerObserver(PayBridgePayObserver())
    }
}
