/*
 * Enumerates native actions; its single constant maps to a lowercase string key.
 */
package com.belletec.sdk.customer.enums

enum class NativeAction(val key: String) {
    OPEN_URL("openurl")
}
