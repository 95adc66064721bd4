/*
 * Reports whether the customer-service page was opened.
 */
package com.belletec.sdk.core.customer

interface FunnyCustomerListener {
    fun onOpenSuccess()

    fun onOpenFailure(error: CustomerError)
}
