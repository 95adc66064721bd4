/*
 * Holds the pay module's shared error codes for failure and user cancellation.
 */
package com.belletec.sdk.pay.core

/**
 * 常量类
 */
object Constants {
    /**
     * error codes
     */
    const val PAY_ERROR = -1
    const val PAY_CANCEL = -2003

}
