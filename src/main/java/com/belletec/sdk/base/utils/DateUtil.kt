/*
 * Formats Unix timestamps given in seconds as year-month-day date strings.
 */
package com.belletec.sdk.base.utils

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@SuppressLint("SimpleDateFormat")
object DateUtil {

    /**
     * 格式为yyyy-MM-dd
     * */
    fun Long.toDateFormat(): String {
        // The receiver is in seconds and is scaled to milliseconds for Date; for example, 86400
        // formats as 1970-01-02 in the device time zone.
        return SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(this * 1000))
    }

}
