/*
 * Checks that a string is an absolute http or https URI with a host and no user info. It then
 * rewrites the query so that from=app and category=native each appear exactly once.
 */
package com.belletec.sdk.usercenter.nativeui.controller

import java.net.URI
import java.net.URLDecoder

/**
 * Any parse failure from URI gives false. A null scheme fails both case-insensitive comparisons.
 */
fun isOfficialDeletionUrl(value: String): Boolean =
    runCatching {
        val uri = URI(value)
        val scheme = uri.scheme
        val host = uri.host
        (scheme.equals("https", ignoreCase = true) || scheme.equals("http", ignoreCase = true)) &&
            !host.isNullOrBlank() &&
            uri.rawUserInfo == null
    }.getOrDefault(false)

// Sets the required "from" and "category" query parameters, keeping the other parameters and the fragment.
fun prepareOfficialDeletionUrl(value: String?): String? {
    val original = value?.trim().orEmpty()
    if (!isOfficialDeletionUrl(original)) return null
    val uri = URI(original)
    val requiredParams = linkedMapOf("from" to "app", "category" to "native")
    val parameters = mutableListOf<String>()
    val seen = mutableSetOf<String>()

    // Names are percent-decoded only for matching. A required name replaces its first occurrence
    // in place and later duplicates are dropped, so ?from=x&a=1&from=y becomes ?from=app&a=1, and
    // category=native is then appended.
    uri.rawQuery?.takeIf { it.isNotEmpty() }?.split('&')?.forEach { parameter ->
        val name = URLDecoder.decode(parameter.substringBefore('='), "UTF-8")
        val requiredValue = requiredParams[name]
        if (requiredValue != null) {
            if (seen.add(name)) parameters.add("$name=$requiredValue")
        } else {
            parameters.add(parameter)
        }
    }
    requiredParams.forEach { (name, requiredValue) ->
        if (seen.add(name)) parameters.add("$name=$requiredValue")
    }

    // The fragment is split from the trimmed text, so it is reattached unchanged after the rebuilt
    // query.
    val withoutFragment = original.substringBefore('#')
    val fragment = original.substring(withoutFragment.length)
    return withoutFragment.substringBefore('?') + "?" + parameters.joinToString("&") + fragment
}
