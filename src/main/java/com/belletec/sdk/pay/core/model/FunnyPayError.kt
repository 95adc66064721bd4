/*
 * Pairs an error message with a code that defaults to 0.
 */
package com.belletec.sdk.pay.core.model

data class FunnyPayError(var msg: String, var code: Int = 0)
