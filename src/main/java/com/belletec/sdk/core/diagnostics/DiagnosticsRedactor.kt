/*
 * Masks the values of sensitive key/value pairs in free-form log text. Each key matches
 * case-insensitively with = or :, optional quotes and an optional Bearer prefix.
 */
package com.belletec.sdk.core.diagnostics

object DiagnosticsRedactor {

    private val sensitiveKeys = listOf(
        "token",
        "authorization",
        "password",
        "phone",
        "id_card",
        "\u8eab\u4efd\u8bc1"
    )

    fun redact(message: String): String {
        var result = message
        sensitiveKeys.forEach { key ->
            val pattern = Regex(
                pattern = "(?i)([\"']?${Regex.escape(key)}[\"']?\\s*[=:]\\s*[\"']?)(Bearer\\s+)?([^\"'&\\s,;}]+)([\"']?)"
            )
            // For example, "Authorization: Bearer abc" becomes "Authorization: ***", because the
            // Bearer group is dropped.
            result = pattern.replace(result) { matchResult ->
                val prefix = matchResult.groupValues[1]
                val suffix = matchResult.groupValues[4]
                "$prefix***$suffix"
            }
        }
        return result
    }
}
