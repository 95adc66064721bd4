/*
 * Gives subclasses a deduplicated observer list; they call notifyEach or notifyEachSafely to run a
 * callback on each observer in registration order. The copy-on-write list iterates over a
 * snapshot, so callbacks may register or unregister during a notify.
 */
package com.belletec.sdk.core.observer

import com.belletec.sdk.core.utils.Logger
import java.util.concurrent.CopyOnWriteArrayList

open class BaseObservable<T>(
    private val tag: String,
) {
    private val observers = CopyOnWriteArrayList<T>()

    fun registerObserver(observer: T) {
        // A repeat registration is ignored, so each observer is notified once.
        if (!observers.contains(observer)) {
            observers.add(observer)
            Logger.logInfo("$tag=>registerObserver - count:${observers.size}")
        }
    }

    fun unregisterObserver(observer: T) {
        observers.remove(observer)
        Logger.logInfo("$tag=>unregisterObserver - count:${observers.size}")
    }

    fun unregisterAll() {
        Logger.logInfo("$tag=>unregisterAll")
        if (observers.isEmpty()) return
        observers.clear()
    }

    fun notifyEach(block: (T) -> Unit) {
        if (observers.isEmpty()) return
        observers.forEach(block)
    }

    fun notifyEachSafely(block: (T) -> Unit) {
        if (observers.isEmpty()) return
        observers.forEach { observer ->
            try {
                // A throwing observer is logged by exception class and skipped, and the rest still
                // run.
                block(observer)
            } catch (failure: Exception) {
                Logger.logError("$tag=>observer callback failed: ${failure.javaClass.simpleName}")
            }
        }
    }
}
