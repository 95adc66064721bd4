package com.belletec.sdk.core.network

/**
 * The kind of connection the device has now.
 */
enum class NetworkStatus {
    NONE,
    WIFI,
    MOBILE
}
