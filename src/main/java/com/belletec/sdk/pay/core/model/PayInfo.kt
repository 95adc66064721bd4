/*
 * Wraps a single OrderDTO so order data travels as one payment-info value.
 */
package com.belletec.sdk.pay.core.model

data class PayInfo(val order: OrderDTO)
