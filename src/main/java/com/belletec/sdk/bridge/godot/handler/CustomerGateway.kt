package com.belletec.sdk.bridge.godot.handler

import android.app.Activity

import com.belletec.sdk.core.customer.observer.ICustomerObserver

/**
 * 客服模块的调用封装，令 [CustomerHandler] 可以替换实现。
 */
internal interface CustomerGateway {

    /**
     * 注册 [observer] 并带 [gameUid]/[gameUserName] 打开工单。
     *
     * @return 调用是否被下层接受（如模块未注册 → [CustomerOpenResult.Failure]）。
     */
    fun open(activity: Activity?, gameUid: String, gameUserName: String, observer: ICustomerObserver): CustomerOpenResult

    /**
     * 把 [observer] 从观察者注册表中移除。
     */
    fun unregister(observer: ICustomerObserver)
}
