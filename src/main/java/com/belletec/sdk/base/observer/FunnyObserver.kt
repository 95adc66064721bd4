/*
 * Receives each published result by id; failures also carry a status code.
 */
package com.belletec.sdk.base.observer

import org.json.JSONException

interface FunnyObserver<T> {
    @Throws(JSONException::class)
    fun onSuccess(id:String,data: String)
    @Throws(JSONException::class)
    fun onFailure(id:String,statusCode:Int,data: String)
}
