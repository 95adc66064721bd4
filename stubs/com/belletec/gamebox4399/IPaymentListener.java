/*
 * Stand-in for the gamebox4399 channel SDK's billing callbacks (an outside SDK, not served by any
 * registry).
 */
package com.belletec.gamebox4399;

public interface IPaymentListener {
    /** status is "success" only for a paid order, which then carries its purchase proof. */
    void onPaymentResult(int code, String status, String orderId, String purchaseProof);

    /** A paid order whose delivery was not yet completed. */
    void onPendingPurchase(String orderId, String purchaseProof);

    void onFinished(int code, String message);
}
