/*
 * Receives results keyed by id, and failures add a status code.
 */
package com.belletec.sdk.core.observer

interface FunnyObserver<T> {
    fun onSuccess(id: String, data: String)

    fun onFailure(id: String, statusCode: Int, data: String)
}
