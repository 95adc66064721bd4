/*
 * Broadcasts the two SDK init stages to registered observers, logging each broadcast even when
 * nobody is listening.
 */
package com.belletec.sdk.core.observer

import com.belletec.sdk.core.utils.Logger

internal object FunnySdkInitObservable : BaseObservable<IFunnySdkInitObserver>("FunnySdkInitObservable") {
    fun notifyOnSdkPreInitComplete() {
        Logger.logInfo("FunnySdkInitObservable=>notifyOnSdkPreInitComplete")
        // This uses notifyEach, so an observer that throws stops the observers after it.
        notifyEach { it.onSdkPreInitComplete() }
    }

    fun notifyOnSdkInitComplete() {
        Logger.logInfo("FunnySdkInitObservable=>notifyOnSdkInitComplete")
        notifyEach { it.onSdkInitComplete() }
    }
}
