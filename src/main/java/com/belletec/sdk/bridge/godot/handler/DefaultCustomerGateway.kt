/*
 * Opens the customer-service ticket dialog through CustomerCoreManager and sends its open failures
 * to observers through CustomerObservable. open checks the Activity and module registration before
 * it touches the registry. It registers the observer just before the open call and removes it
 * again if that call throws. Later open failures reach the observer only through
 * CustomerObservable.notifyOpenFailure, not through a direct reference.
 */
package com.belletec.sdk.bridge.godot.handler

import android.app.Activity

import com.belletec.sdk.core.customer.CustomerCoreManager
import com.belletec.sdk.core.customer.CustomerError
import com.belletec.sdk.core.customer.CustomerOpenMode
import com.belletec.sdk.core.customer.FunnyCustomerListener
import com.belletec.sdk.core.customer.observer.CustomerObservable
import com.belletec.sdk.core.customer.observer.ICustomerObserver

/** 生产默认实现：直接转发 [CustomerCoreManager] 与 [CustomerObservable]。 */
internal object DefaultCustomerGateway : CustomerGateway {

    override fun open(
        activity: Activity?,
        gameUid: String,
        gameUserName: String,
        observer: ICustomerObserver,
    ): CustomerOpenResult {
        // Both pre-checks return before registerObserver, so a Failure from them leaves nothing
        // registered.
        val act = activity ?: return CustomerOpenResult.Failure(
            CustomerHandler.ERROR_ACTIVITY_UNAVAILABLE,
            "Godot 宿主 Activity 为空",
        )

        if (!CustomerCoreManager.isRegistered()) {
            return CustomerOpenResult.Failure(
                CustomerHandler.ERROR_MODULE_NOT_REGISTERED,
                "客服模块未注册",
            )
        }

        // Registered before openCustomer so that a failure reported during that call can already
        // reach it.
        CustomerObservable.registerObserver(observer)
        return try {
            CustomerCoreManager.openCustomer(
                act,
                gameUid,
                gameUserName,
                object : FunnyCustomerListener {
                    // Open success needs no action here, because Success is returned once
                    // openCustomer returns without throwing.
                    override fun onOpenSuccess() = Unit
                    override fun onOpenFailure(error: CustomerError) {
                        // 打开失败转发给已注册的 observer。
                        CustomerObservable.notifyOpenFailure(error)
                    }
                },
                CustomerOpenMode.DIALOG,
            )
            CustomerOpenResult.Success
        } catch (e: Exception) {
            // 打开抛异常时 observer 不会再收到回调，必须主动注销，否则会一直留在注册表里。
            CustomerObservable.unregisterObserver(observer)
            CustomerOpenResult.Failure(
                CustomerHandler.ERROR_OPEN_EXCEPTION,
                e.message ?: "客服工单打开异常",
            )
        }
    }

    override fun unregister(observer: ICustomerObserver) {
        CustomerObservable.unregisterObserver(observer)
    }
}
