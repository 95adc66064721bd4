package com.belletec.sdk.core.enums

/**
 * What a verification code is for (code_action of /common/create_code).
 */
enum class CodeAction(val id: Int) {
    LOGIN(1),
    SIGNUP(2),
    CHANGE_PASSWORD(3)
}
