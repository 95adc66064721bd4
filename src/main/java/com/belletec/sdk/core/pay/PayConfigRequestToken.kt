/*
 * Ties one payment-config run's generation number to the user it was started for.
 */
package com.belletec.sdk.core.pay

data class PayConfigRequestToken(
    val generation: Long,
    val userId: String
)
