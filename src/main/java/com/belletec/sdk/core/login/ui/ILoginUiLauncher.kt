/*
 * Single-method hook that opens the login UI for a request and reports whether it opened.
 */
package com.belletec.sdk.core.login.ui

fun interface ILoginUiLauncher {
    fun open(request: LoginUiRouteManager.Request): Boolean
}
