/*
 * Payment modes, each paired with a fixed integer wireValue.
 */
package com.belletec.sdk.core.pay.model

enum class PaymentMode(val wireValue: Int) {
    Unknown(0),
    Formal(1),
    Simulated(2)
}
