/*
 * Forwards user-center success and failure results, keyed by id, straight to FunnyDataPublisher,
 * declaring the JSONException it may throw.
 */
package com.belletec.sdk.core.unity

import com.belletec.sdk.base.observer.FunnyDataPublisher
import org.json.JSONException

class UserCenterNotifyManager {

    @Throws(JSONException::class)
    fun onSuccess(id: String, data: String) {
        FunnyDataPublisher.publishOnSuccessData(id, data)
    }

    @Throws(JSONException::class)
    fun onFailure(id: String, statusCode: Int, message: String) {
        FunnyDataPublisher.publicOnFailData(id, statusCode, message)
    }
}
