/*
 * Two-value enum, AUTO or EXPLICIT, with no data attached.
 */
package com.belletec.sdk.core.pay

enum class GoogleVerificationTrigger {
    AUTO,
    EXPLICIT
}
