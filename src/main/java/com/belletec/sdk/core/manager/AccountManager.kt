/*
 * Internal singleton whose userId is a getter evaluated on every read.
 */
package com.belletec.sdk.core.manager

internal object AccountManager {
    val userId: String
        get() = ""
}
