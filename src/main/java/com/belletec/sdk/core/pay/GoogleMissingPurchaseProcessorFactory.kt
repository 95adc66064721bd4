/*
 * Builds a processor for Google purchases found outside the normal flow. It wires in
 * PayBridgeManager's token coordinator, verify and consume functions, a fresh retry policy,
 * handler-based delayed scheduling, a clock and a random source.
 */
package com.belletec.sdk.core.pay

import android.os.SystemClock
import kotlin.random.Random

/**
 * Google 补单处理器的依赖装配工厂，把 PayBridgeManager 的能力以方法引用形式注入。
 */
internal object GoogleMissingPurchaseProcessorFactory : () -> GoogleMissingPurchaseProcessor {
    override fun invoke(): GoogleMissingPurchaseProcessor {
        // Retries are posted through googleVerificationHandler, and elapsedRealtime keeps delay
        // timing unaffected by wall-clock changes.
        return GoogleMissingPurchaseProcessor(
            coordinator = PayBridgeManager.googlePurchaseTokenCoordinator,
            verify = PayBridgeManager::verifyMissingPurchase,
            consume = PayBridgeManager::consumeGooglePurchaseInternal,
            retryPolicy = GoogleVerificationRetryPolicy(),
            scheduler = { delay, action ->
                PayBridgeManager.googleVerificationHandler.postDelayed({ action() }, delay)
            },
            nowMs = SystemClock::elapsedRealtime,
            randomFraction = { Random.Default.nextDouble() }
        )
    }
}
