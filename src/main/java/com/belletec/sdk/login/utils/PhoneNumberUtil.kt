/*
 * Masks phone numbers for display and checks them against per-region patterns. Masking keeps the
 * first three and last two characters. Validation removes an optional country prefix for the
 * chosen region, then requires the rest to match that region's whole-string regex.
 */
package com.belletec.sdk.login.utils

internal object PhoneNumberUtil {

    fun maskPhoneNumber(phoneNumber: String): String {
        if (phoneNumber.isBlank()) {
            return ""
        }
        // Five or fewer characters are returned unmasked, since keeping three plus two would leave
        // nothing to hide.
        if (phoneNumber.length <= 5) {
            return phoneNumber
        }
        // For example, "13812345678" (11 characters) becomes "138" plus six stars plus "78".
        return buildString {
            append(phoneNumber.take(3))
            repeat(phoneNumber.length - 5) { append("*") }
            append(phoneNumber.substring(phoneNumber.length - 2))
        }
    }

    /**
     * Only the prefix of the given format is removed, so "+85261234567" checked as mainland keeps
     * its "+" and fails.
     */
    fun checkPhoneNumberValid(phoneNumber: String, format: NumberFormat = NumberFormat.CHINA_MAINLAND): Boolean {
        return when (format) {
            NumberFormat.CHINA_MAINLAND -> {
                var p = phoneNumber
                if (p.startsWith("+86")) {
                    p = p.substring(3)
                }
                // Eleven digits, starting with 1 and then a digit from 3 to 9; "+8613812345678"
                // passes once "+86" is removed.
                p.matches(Regex("^1[3-9]\\d{9}$"))
            }

            NumberFormat.HONG_KONG -> {
                var p = phoneNumber
                if (p.startsWith("+852")) {
                    p = p.substring(4)
                }
                p.matches(Regex("^[5-69]\\d{7}$"))
            }

            NumberFormat.MACAO -> {
                var p = phoneNumber
                if (p.startsWith("+853")) {
                    p = p.substring(4)
                }
                p.matches(Regex("^[6]\\d{7}$"))
            }

            NumberFormat.TAIWAN -> {
                var p = phoneNumber
                if (p.startsWith("+886")) {
                    p = p.substring(4)
                }
                p.matches(Regex("^([2-8]\\d{7}|9\\d{8})$"))
            }

            NumberFormat.USA -> {
                var p = phoneNumber
                // USA and Russia both accept any ten digits after the prefix, with no rule on the
                // leading digit.
                if (p.startsWith("+1")) {
                    p = p.substring(2)
                }
                p.matches(Regex("^[0-9]{10}$"))
            }

            NumberFormat.RUSSIA -> {
                var p = phoneNumber
                if (p.startsWith("+7")) {
                    p = p.substring(2)
                }
                p.matches(Regex("^[0-9]{10}$"))
            }

        }
    }

    /**
     * The when in checkPhoneNumberValid is exhaustive over these values, so a new region needs a
     * matching branch there.
     */
    enum class NumberFormat {
        CHINA_MAINLAND,  // 中国大陆
        HONG_KONG,       // 中国香港
        MACAO,           // 中国澳门
        TAIWAN,          // 中国台湾
        USA,             // 美国
        RUSSIA           // 俄罗斯
    }
}
