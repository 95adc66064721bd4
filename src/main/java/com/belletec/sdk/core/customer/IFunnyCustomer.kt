/*
 * The contract a customer-service module supplies through CustomerCoreManager.register.
 */
package com.belletec.sdk.core.customer

import android.app.Activity

interface IFunnyCustomer {
    fun customOpenMode(mode: CustomerOpenMode)

    fun openCustomer(
        activity: Activity,
        gameUid: String,
        gameUserName: String,
        listener: FunnyCustomerListener?,
        openMode: CustomerOpenMode
    )
}
