/*
 * Fans each success or failure message out to registered observers in registration order;
 * setOnSuccessData and setOnFailData forward straight to the notify methods, which store the
 * latest payload before calling anyone.
 */
package com.belletec.sdk.base.observer

import org.json.JSONException

class ConcreteSubject<T> : Subject<T> {
    /**
     * Kept as a list, so an observer registered twice is called twice per message, and remove
     * drops only one occurrence.
     */
    private val funnyObservers = mutableListOf<FunnyObserver<T>>()
    private var data: String? = null
    override fun registerObserver(funnyObserver: FunnyObserver<T>) {
        funnyObservers.add(funnyObserver)
    }

    override fun unregisterObserver(funnyObserver: FunnyObserver<T>) {
        funnyObservers.remove(funnyObserver)
    }

    @Throws(JSONException::class)
    override fun notifyOnSuccessObservers(id:String,data: String) {
        this.data = data
        // A copy is iterated, so observers may register or unregister inside a callback.
        for (o in funnyObservers.toList()) {
            // A JSONException thrown here ends the loop, so the observers after this one miss the
            // message.
            o.onSuccess(id,data)
        }
    }

    @Throws(JSONException::class)
    override fun notifyOnFailObservers(id:String,statusCode:Int,data: String) {
        this.data = data
        for (o in funnyObservers.toList()) {
            o.onFailure(id,statusCode,data)
        }
    }
    @Throws(JSONException::class)
    fun setOnSuccessData(id:String,data: String) {
        notifyOnSuccessObservers(id,data)
    }
    @Throws(JSONException::class)
    fun setOnFailData(id:String,statusCode:Int,data: String) {
        notifyOnFailObservers(id,statusCode,data)
    }
}
