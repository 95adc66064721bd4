/*
 * Integer codes passed to payment callbacks for failure cases.
 */
package com.belletec.sdk.core.pay.error

object PayCallbackErrorCode {
    const val NOT_INITIALIZED = -2006
    const val INVALID_PARAMETER = -2007
    const val PRODUCT_UNAVAILABLE = -2003
    const val NETWORK_ERROR = -2004
}
