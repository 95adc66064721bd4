/*
 * Lists the three real-name outcomes, each carrying its nppaStatus code.
 */
package com.belletec.sdk.core.model.login

enum class RealNameCerType(val type: String) {
    SUCCESS("1"),

    WAITING("2"),

    FAILED("3")
}
