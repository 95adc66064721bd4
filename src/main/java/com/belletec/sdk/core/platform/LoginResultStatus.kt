/*
 * Three login outcomes, each carrying its lowercase status string.
 */
package com.belletec.sdk.core.platform

enum class LoginResultStatus(val status: String) {
    SUCCESS("success"), FAILURE("failure"), CANCEL("cancel")
}
