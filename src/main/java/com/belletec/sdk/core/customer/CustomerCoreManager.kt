/*
 * Forwards customer-service requests to the module registered at run time. init starts the
 * modules that the manifest names; register stores one in a single slot. Without a module,
 * openCustomer reports CustomerError.moduleNotRegistered to the listener and to every
 * CustomerObservable observer.
 */
package com.belletec.sdk.core.customer

import android.app.Activity
import com.belletec.sdk.core.common.ModuleReflectInfo
import com.belletec.sdk.core.common.moduleInitReflection
import com.belletec.sdk.core.customer.observer.CustomerObservable
import com.belletec.sdk.core.utils.Logger

object CustomerCoreManager {

    private const val TAG = "CustomerCoreManager"

    private var mFunnyCustomer: IFunnyCustomer? = null

    fun init(activity: Activity) {
        moduleInitReflection(activity, ModuleReflectInfo.Customer)
    }

    fun register(funnyCustomer: IFunnyCustomer) {
        Logger.logInfo("$TAG=>register - funnyCustomer:" + funnyCustomer.javaClass.name)
        mFunnyCustomer = funnyCustomer
    }

    fun isRegistered(): Boolean = mFunnyCustomer != null

    /**
     * 打开客服
     * @param openMode 打开方式，为空时取 CustomerOpenModeSelector 的全局设置
     */
    fun openCustomer(
        activity: Activity,
        gameUid: String,
        gameUserName: String,
        listener: FunnyCustomerListener? = null,
        openMode: CustomerOpenMode? = null
    ) {
        val funnyCustomer = mFunnyCustomer
        if (funnyCustomer == null) {
            Logger.logInfo("$TAG=>openCustomer - 客服模块未注册，打开客服失败")
            val error = CustomerError.moduleNotRegistered()
            listener?.onOpenFailure(error)
            CustomerObservable.notifyOpenFailure(error)
            return
        }
        funnyCustomer.openCustomer(activity, gameUid, gameUserName, listener, CustomerOpenModeSelector.resolve(openMode))
    }
}
