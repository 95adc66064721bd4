/*
 * Entry point of the toasts: holds the application's strategy once init has run, and hands it
 * each toast to show. Showing before init does nothing.
 */
package com.belletec.sdk.core.toast

import android.app.Application
import com.belletec.sdk.core.toast.config.IToastStrategy

object Toaster {

    private var strategy: IToastStrategy? = null

    @JvmStatic
    fun isInit(): Boolean = strategy != null

    @JvmStatic
    @JvmOverloads
    fun init(application: Application, strategy: IToastStrategy = ToastStrategy(application)) {
        this.strategy = strategy
    }

    @JvmStatic
    fun setStrategy(strategy: IToastStrategy) {
        this.strategy?.cancelToast()
        this.strategy = strategy
    }

    @JvmStatic
    fun show(params: ToastParams) {
        if (params.text.isNullOrEmpty()) return
        strategy?.showToast(params)
    }
}
