/*
 * Enumerates host actions, each paired with a lowercase string key.
 */
package com.belletec.sdk.customer.enums

enum class HostAction(val key: String) {
    NATIVE_BRIDGE("nativebridge"),
    CLOSE("close")
}
