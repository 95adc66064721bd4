/*
 * Payment outcome states, each with an integer code: 0, 1 or 2.
 */
package com.belletec.sdk.pay.core.model

enum class FunnyPayStatus(val status:Int) {
    FAILURE(0),
    CANCEL(1),
    SUCCESS(2)
}
