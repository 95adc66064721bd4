package com.belletec.sdk.core.config

/**
 * The web pages that the service host serves beside its API: customer service and user center.
 * They follow InternalConfiguration's base URL, so setServiceApiBaseUrl moves them too.
 */
object ServiceApiConfig {
    fun getCustomerUrl(): String = page("customer")

    fun getUserCenterUrl(): String = page("user_center")

    private fun page(path: String): String = InternalConfiguration.getServiceApiBaseUrl().trimEnd('/') + "/" + path
}
