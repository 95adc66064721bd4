package com.belletec.sdk.base.utils

import java.security.MessageDigest

object EncryptUtil {
    /**
     * Lower-case hex of the SHA-256 digest of the UTF-8 text.
     */
    fun digestBySHA256(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
