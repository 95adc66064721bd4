package com.belletec.sdk.base.utils

import java.security.MessageDigest

object MD5Util {
    /**
     * Lower-case hex of the MD5 digest of the UTF-8 text.
     */
    fun getMD5String(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
