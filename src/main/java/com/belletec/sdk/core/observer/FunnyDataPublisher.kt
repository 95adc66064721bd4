/*
 * Exposes one process-wide string subject, so any code can register FunnyObservers and publish
 * success or failure results to all of them.
 */
package com.belletec.sdk.core.observer

object FunnyDataPublisher {
    /**
     * A single subject is shared by every caller of this object.
     */
    private val subject: ConcreteSubject<String> = ConcreteSubject()

    fun registerObserver(funnyObserver: FunnyObserver<String>) {
        subject.registerObserver(funnyObserver)
    }

    fun unregisterObserver(funnyObserver: FunnyObserver<String>) {
        subject.unregisterObserver(funnyObserver)
    }

    fun publishOnSuccessData(id: String, message: String) {
        subject.setOnSuccessData(id, message)
    }

    fun publicOnFailData(id: String, statusCode: Int, message: String) {
        subject.setOnFailData(id, statusCode, message)
    }
}
