package com.belletec.sdk.core.enums

/**
 * Where a verification code is sent (code_category of /common/create_code).
 */
enum class CodeCategory(val id: Int) {
    PHONE(1),
    EMAIL(2)
}
