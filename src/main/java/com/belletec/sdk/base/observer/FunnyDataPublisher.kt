/*
 * Process-wide entry point wrapping one shared string subject, so every caller registers on and
 * publishes to the same observer list, and each publish call runs synchronously on the caller's
 * thread.
 */
package com.belletec.sdk.base.observer

import org.json.JSONException

object FunnyDataPublisher {
    private val subject = ConcreteSubject<String>()

    fun registerObserver(funnyObserver: FunnyObserver<String>) {
        subject.registerObserver(funnyObserver)
    }

    fun unregisterObserver(funnyObserver: FunnyObserver<String>) {
        subject.unregisterObserver(funnyObserver)
    }

    @Throws(JSONException::class)
    fun publishOnSuccessData(id:String,message: String) {
        subject.setOnSuccessData(id,message)
    }
    @Throws(JSONException::class)
    fun publicOnFailData(id:String,statusCode: Int,message: String) {
        subject.setOnFailData(id,statusCode,message)
    }
}
