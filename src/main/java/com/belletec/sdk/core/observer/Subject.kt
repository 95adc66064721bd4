/*
 * Contract for registering FunnyObservers and pushing success or failure results, keyed by id, to
 * them.
 */
package com.belletec.sdk.core.observer

interface Subject<T> {
    fun registerObserver(funnyObserver: FunnyObserver<T>)

    fun unregisterObserver(funnyObserver: FunnyObserver<T>)

    fun notifyOnSuccessObservers(id: String, data: String)

    fun notifyOnFailObservers(id: String, statusCode: Int, data: String)
}
