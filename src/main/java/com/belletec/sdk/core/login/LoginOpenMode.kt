/*
 * The two ways the login screen can be opened: activity or dialog.
 */
package com.belletec.sdk.core.login

enum class LoginOpenMode { ACTIVITY, DIALOG }
