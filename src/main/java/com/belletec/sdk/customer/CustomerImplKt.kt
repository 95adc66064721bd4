/*
 * Returns the account token only when logged in, otherwise an empty string.
 */
@file:JvmName("CustomerImplKt")

package com.belletec.sdk.customer

fun resolveCustomerToken(isLoggedIn: Boolean, tokenProvider: () -> String): String {
    return if (isLoggedIn) tokenProvider() else ""
}
