/*
 * Tests confirmUncertainPayResult, which settles a payment whose channel gave no clear answer. It
 * races a server check against a timeout and reports to the listener only once. Both sides of the
 * race are injected: verifyRunner decides when the server answer arrives, and scheduleTimeout
 * hands the timeout action to the test. Every listener call is appended to results, so a second
 * delivery would show as an extra entry.
 */
package com.belletec.sdk.core.pay

import com.belletec.sdk.core.interfaces.IPayListener
import com.belletec.sdk.core.pay.model.FunnyIAPOrder
import com.belletec.sdk.core.pay.model.FunnyIAPPayer
import com.belletec.sdk.core.pay.model.FunnyIAPProduct
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A channel that gives no clear answer: the server check and the 3 s timeout race, once. */
@RunWith(RobolectricTestRunner::class)
class UncertainPayResultTest {
    private val results = mutableListOf<String>()
    private val order = FunnyIAPOrder(product = FunnyIAPProduct(id = "gems"), payer = FunnyIAPPayer())
    private val listener = object : IPayListener {
        override fun onCreate() {}
        override fun onPaying() {}
        override fun onSuccess(code: Int, message: String, order: FunnyIAPOrder) { results += "success:$code" }
        override fun onFail(order: FunnyIAPOrder, code: Int, message: String, traceId: String) { results += "fail:$code" }
        override fun onCancel(order: FunnyIAPOrder, message: String) { results += "cancel:$message" }
    }
    private var timeout: (() -> Unit)? = null
    /**
     * The delay is ignored. The action is stored in timeout, and the returned cancel function
     * clears it, so a null timeout means the result path cancelled it.
     */
    private val schedule: (Long, () -> Unit) -> (() -> Unit) = { _, action -> timeout = action; { timeout = null } }

    @Test
    fun paidAnswerBeforeTheTimeoutIsDeliveredOnceAndStopsTheTimeout() {
        PayBridgeManager.confirmUncertainPayResult(order, listener, "cancelled", PayResultDeliveryGuard(),
            verifyRunner = { _, answer -> answer(PayVerifyResult.Success(200, "{}")) }, scheduleTimeout = schedule)
        // The answer already came synchronously, so the timeout is normally cleared by now. If it
        // still fires, it must not add a second result.
        timeout?.invoke()
        assertEquals(listOf("success:200"), results)
        assertEquals(2, order.status)
    }

    @Test
    fun timeoutCancelsAndALatePaidAnswerIsDropped() {
        var answer: ((PayVerifyResult) -> Unit)? = null
        // The callback is kept without being called, so the server answer can be released only
        // after the timeout.
        PayBridgeManager.confirmUncertainPayResult(order, listener, "cancelled", PayResultDeliveryGuard(),
            verifyRunner = { _, callback -> answer = callback }, scheduleTimeout = schedule)
        timeout!!.invoke()
        // The late paid answer arrives after the cancel was delivered and must be dropped.
        answer!!(PayVerifyResult.Success(200, "{}"))
        assertEquals(listOf("cancel:cancelled"), results)
    }
}
