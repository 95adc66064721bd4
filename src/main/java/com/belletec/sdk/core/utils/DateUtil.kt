/*
 * Formats a Unix time in seconds as a year-month-day date string.
 */
package com.belletec.sdk.core.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {
    /**
     * Formats a timestamp in seconds as yyyy-MM-dd.
     */
    fun Long.toDateFormat(): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        // Converts seconds to milliseconds; the date uses the default time zone.
        return dateFormat.format(Date((this * 1000)))
    }
}
