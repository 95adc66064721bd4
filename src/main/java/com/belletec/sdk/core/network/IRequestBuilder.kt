/*
 * Describes one network request to the code that sends it: where it goes, what it carries, and
 * flags that turn token, signing, device-info and retry handling on or off.
 */
package com.belletec.sdk.core.network

interface IRequestBuilder {

    fun baseUrl(): String

    fun path(): String

    fun method(): String

    fun version(): String

    fun isUseAppID(): Boolean

    fun isUseChannel(): Boolean

    fun headers(): HashMap<String, String>

    fun parameters(): HashMap<String, Any>

    fun body(): String

    fun hasToken(): Boolean

    fun isNotRefreshedToken(): Boolean

    fun isUseDeviceInfo(): Boolean

    fun isSignature(): Boolean

    fun isRetryFromNetworkError(): Boolean
}
