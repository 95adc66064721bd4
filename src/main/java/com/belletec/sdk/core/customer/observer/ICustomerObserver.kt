/*
 * Callback contract that CustomerObservable invokes for each customer-service page event.
 */
package com.belletec.sdk.core.customer.observer

import com.belletec.sdk.core.customer.CustomerError

interface ICustomerObserver {

    // 客服页面已打开
    fun onOpen()

    // 客服页面已关闭
    fun onClose()

    // 客服页面拉起失败
    fun onOpenFailure(error: CustomerError)
}
