/*
 * Chooses a login-failure string resource and its format arguments. A null or blank message gives
 * the code-only string; otherwise the arguments are the trimmed message, then the code.
 */
package com.belletec.sdk.login.viewmodel

import com.belletec.sdk.resource.R

internal object LoginFailedToastMessageFormatter {
    data class Format(val messageResId: Int, val args: Array<String>)

    fun format(code: Int, message: String?): Format {
        val codeText = code.toString()
        /**
         * A whitespace-only message trims to empty and so falls back to the code-only form.
         */
        val trimmedMessage = message?.trim().orEmpty()
        return if (trimmedMessage.isEmpty()) {
            Format(R.string.funny_login_failed_with_code, arrayOf(codeText))
        } else {
            Format(R.string.funny_login_failed_with_reason, arrayOf(trimmedMessage, codeText))
        }
    }
}
