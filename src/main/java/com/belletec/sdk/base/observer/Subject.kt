/*
 * Contract for holding FunnyObserver instances and delivering id-tagged success or failure
 * messages to them; ConcreteSubject implements it.
 */
package com.belletec.sdk.base.observer

import org.json.JSONException

interface Subject<T> {
    fun registerObserver(funnyObserver: FunnyObserver<T>)
    fun unregisterObserver(funnyObserver: FunnyObserver<T>)
    @Throws(JSONException::class)
    fun notifyOnSuccessObservers(id:String,data: String)
    @Throws(JSONException::class)
    fun notifyOnFailObservers(id:String,statusCode:Int,data: String)
}
