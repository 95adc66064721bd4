/*
 * Parses each snapshot string into purchase info and hands every entry to the shared processor
 * with the EXPLICIT trigger. After those calls are issued, it passes the unchanged snapshot to the
 * external callback.
 */
package com.belletec.sdk.core.pay

/**
 * 显式刷新补单后逐条处理快照中的购买，再通知外部回调。
 */
internal class RefreshMissingPurchasesCallback(
    private val callback: (ArrayList<String>) -> Unit
) : (ArrayList<String>) -> Unit {
    override fun invoke(snapshot: ArrayList<String>) {
        PayBridgeManager.parseMissingPurchaseSnapshot(snapshot).forEach { info ->
            PayBridgeManager.googleMissingPurchaseProcessor.process(
                info,
                GoogleVerificationTrigger.EXPLICIT
            )
        }
        callback(snapshot)
    }
}
