/*
 * Handles the verification outcome for a payment whose result was uncertain, racing the timeout
 * action through the shared settled flag. The winner cancels the pending timeout through the ref's
 * current element. It then either delivers success through the delivery guard or takes the shared
 * cancel path.
 */
package com.belletec.sdk.core.pay

import com.belletec.sdk.core.interfaces.IPayListener
import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.pay.observer.PayObservable
import com.belletec.sdk.core.utils.Logger
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

/**
 * 验单结果：以 CAS 争抢终态并取消超时调度；[PayVerifyResult.Success] 时交付，[PayVerifyResult.Failure] 时走取消语义。
 */
internal class PayBridgeManagerConfirmUncertainPayResult3(
    private val settled: AtomicBoolean,
    private val cancelScheduledTimeout: Ref.ObjectRef<() -> Unit>,
    private val deliver: PayResultDeliveryGuard,
    private val order: FunnyIAPOrder,
    private val listener: IPayListener,
    private val settleByCancel: () -> Unit
) : (PayVerifyResult) -> Unit {
    override fun invoke(result: PayVerifyResult) {
        // A failed compare-and-set means the timeout, or an earlier result, already settled this
        // flow, so this result is dropped.
        if (!settled.compareAndSet(false, true)) {
            Logger.logWarn("PayBridgeManager=>confirmUncertainPayResult - 验单结果迟到，已忽略")
            return
        }

        // 1. 取消定时超时回调
        cancelScheduledTimeout.element?.invoke()

        // 2. 处理验证结果
        when (result) {
            is PayVerifyResult.Success -> {
                // 验单确认已支付：经 guard 防重复交付
                Logger.logInfo("PayBridgeManager=>confirmUncertainPayResult - 验单确认已支付 - code:${result.code}")
                // The guard is separate from settled. It also blocks success when a terminal
                // result has already gone out through the same guard.
                if (!deliver.tryDeliver()) {
                    Logger.logWarn("PayBridgeManager=>confirmUncertainPayResult - 当前支付流程已交付终态，忽略验单成功")
                    return
                }
                // The status is set to 2 before the listener and the observers receive the order,
                // so both see the updated value.
                order.status = 2
                listener.onSuccess(result.code, result.response, order)
                PayObservable.notifyOnPaymentCompleted(order)
            }

            is PayVerifyResult.Failure -> {
                // 验单未确认或异常：按取消处理（已抢得 settled）
                Logger.logWarn("PayBridgeManager=>confirmUncertainPayResult - 验单未确认支付 - code:${result.error.code}, message:${result.error.message}")
                // Settled is already true at this point. A failed verification is delivered as a
                // cancellation, not as a failure with its own code.
                settleByCancel.invoke()
            }
        }
    }

}
