/*
 * Encodes and decodes UTF-8 text as Base64 through the platform Base64 class, in standard and
 * URL-safe forms, always without line breaks. Each method starts from the input itself and only
 * replaces it when the conversion succeeds, so any failure is logged and the caller gets back
 * exactly what it passed in.
 */
package com.belletec.sdk.core.utils

import android.util.Base64

import kotlin.text.Charsets

/**
 * description: base64 util
 ******************************************************************************/
object Base64Util {

    private const val TAG = "Base64Util"

    /**
     * Encode string to base64 string
     * @param input String
     * @return String
     */
    fun encode(input: String): String {
        // Holds the input as the fallback result, so a failed encode returns the original text
        // unchanged.
        var result = input
        try {
            // NO_WRAP keeps the output on one line; for example "hi" becomes "aGk=".
            result = String(Base64.encode(input.toByteArray(Charsets.UTF_8), Base64.NO_WRAP), Charsets.UTF_8)
        } catch (exception: Exception) {
            Logger.logInfo("$TAG=>encode failed - error:${exception.message}")
        }
        return result
    }

    /**
     * Decode base64 string to string
     * @param input String
     * @return String
     */
    fun decode(input: String): String {
        var result = input
        try {
            // Malformed input, such as a character outside the alphabet, throws inside the try and
            // leaves the input as the result.
            result = String(Base64.decode(input, Base64.NO_WRAP), Charsets.UTF_8)
        } catch (exception: Exception) {
            Logger.logInfo("$TAG=>decode failed - error:${exception.message}")
        }
        return result
    }

    /**
     * Encode string to base64 url safe string
     * @param input String
     * @return String
     */
    fun encodeUrlSafe(input: String): String {
        var result = input
        try {
            // URL_SAFE writes '-' and '_' in place of '+' and '/'; NO_PADDING is not set, so
            // trailing '=' stays.
            result = String(Base64.encode(input.toByteArray(Charsets.UTF_8), Base64.URL_SAFE or Base64.NO_WRAP), Charsets.UTF_8)
        } catch (exception: Exception) {
            Logger.logInfo("$TAG=>encodeUrlSafe failed - error:${exception.message}")
        }
        return result
    }

    /**
     * Decode base64 url safe string to string
     * @param input String
     * @return String
     */
    fun decodeUrlSafe(input: String): String {
        var result = input
        try {
            // Needs the same URL-safe alphabet as encodeUrlSafe, or the decode fails and the input
            // is returned as is.
            result = String(Base64.decode(input, Base64.URL_SAFE or Base64.NO_WRAP), Charsets.UTF_8)
        } catch (exception: Exception) {
            Logger.logInfo("$TAG=>decodeUrlSafe failed - error:${exception.message}")
        }
        return result
    }
}
