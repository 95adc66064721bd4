/*
 * Carries a service error's message and code, both required strings with no defaults.
 */
package com.belletec.sdk.core.model.login

import com.google.gson.annotations.SerializedName

data class ServiceErrorModel(
    @SerializedName("message")
    var message: String,
    @SerializedName("code")
    var code: String
) {
    /**
     * Renders only the two fields, for example message='x', code='y', without the class name.
     */
    override fun toString(): String {
        return "message='$message', code='$code'"
    }
}
