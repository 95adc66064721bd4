/*
 * Keeps FunnyObserver callbacks in a plain list and forwards each success or failure result to all
 * of them in registration order, storing the latest payload.
 */
package com.belletec.sdk.core.observer

internal class ConcreteSubject<T> : Subject<T> {
    private val funnyObservers = ArrayList<FunnyObserver<T>>()
    /**
     * Holds the latest payload, whether it came from a success or a failure.
     */
    private var data: String? = null

    override fun registerObserver(funnyObserver: FunnyObserver<T>) {
        // Duplicates are allowed, so an observer registered twice gets each callback twice, and
        // one remove drops only one entry.
        funnyObservers.add(funnyObserver)
    }

    override fun unregisterObserver(funnyObserver: FunnyObserver<T>) {
        funnyObservers.remove(funnyObserver)
    }

    override fun notifyOnSuccessObservers(id: String, data: String) {
        this.data = data
        funnyObservers.toList().forEach {
            it.onSuccess(id, data)
        }
    }

    override fun notifyOnFailObservers(id: String, statusCode: Int, data: String) {
        this.data = data
        funnyObservers.toList().forEach {
            it.onFailure(id, statusCode, data)
        }
    }

    fun setOnSuccessData(id: String, data: String) {
        notifyOnSuccessObservers(id, data)
    }

    fun setOnFailData(id: String, statusCode: Int, data: String) {
        notifyOnFailObservers(id, statusCode, data)
    }
}
