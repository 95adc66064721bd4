/*
 * Holds a user's account profile, whose SerializedName annotations let Gson map snake_case JSON
 * keys onto the properties. Helper methods turn raw fields into typed values. The status string
 * becomes a RealNameCerType and the login code a LoginCategory. Second-based timestamps become
 * local date strings through one shared formatter that chooses its date API by Android version.
 */
package com.belletec.sdk.core.model.login

import android.os.Build

import com.google.gson.annotations.SerializedName
import com.belletec.sdk.core.model.LoginCategory

import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale

data class UserProfile(
    @SerializedName("private_info") var privateInfo: UserPrivateInfo? = null,
    @SerializedName("user_id") var userId: String = "",
    @SerializedName("display_name") var displayName: String = "",
    @SerializedName("picture_url") var pictureUrl: String = "",
    @SerializedName("delete_flag") var deleteFlag: Boolean = false,
    var deadline: Long = 0,
    var account: String = "",
    var mainland: Boolean = true,
    @SerializedName("correlated_name") var correlatedName: String = "",
    @SerializedName("status_message") var statusMessage: String = "",
    var guest: Boolean = false,
    @SerializedName("private_info_enable") var privateInfoEnable: Boolean = false,
    @SerializedName("unblocked_at") var unblockedAt: Long = 0,
    @SerializedName("nppa_status") var nppaStatus: String = "1",
    var adult: Boolean = true,
    @SerializedName("remain_time") var remainTime: Long = 0,
    @SerializedName("union_id") var unionId: String = "",
    @SerializedName("open_id") var openId: String = "",
    @SerializedName("login_category") var loginOption: Int = -1
) {

    /**
     * @return 返回实名状态, 默认SUCCESS
     */
    fun getRealNameCerType(): RealNameCerType {
        // Only the exact strings "1" and "2" are recognized; any other value maps to FAILED, while
        // the field default of "1" gives SUCCESS.
        return when (nppaStatus) {
            "1" -> RealNameCerType.SUCCESS
            "2" -> RealNameCerType.WAITING
            else -> RealNameCerType.FAILED
        }
    }

    /**
     * @return 返回SDK的LoginCategory枚举类型
     */
    fun getLoginCategory(): LoginCategory? {
        // The result is nullable, so callers must handle a code that fromCode does not match.
        return LoginCategory.fromCode(loginOption)
    }

    internal val banDate: String get() {
        // Negative values give an empty string, while zero, the default, is still formatted and
        // yields the epoch instant in the device zone.
        return if (unblockedAt >= 0) getFormatDateFromSeconds(
            unblockedAt,
            "yyyy-MM-dd HH:mm:ss"
        ) else ""
    }

    internal val startDate: String get() {
        // The start date is 16 days before the deadline, or 16 * 24 * 3600 = 1,382,400 seconds, so
        // a deadline of 1,382,400 formats as the epoch day.
        return if (deadline >= 0) getFormatDateFromSeconds(
            deadline - 16 * 24 * 3600,
            "yyyy-MM-dd"
        ) else ""
    }

    internal val deadlineDate: String get() {
        return if (deadline >= 0) getFormatDateFromSeconds(deadline, "yyyy-MM-dd") else ""
    }


    private fun getFormatDateFromSeconds(timestamp: Long, formatPattern: String): String {
        // java.time is used from API level 26; older devices fall back to SimpleDateFormat. Both
        // paths apply the system default time zone.
        if (Build.VERSION.SDK_INT >= 26) {
            return LocalDateTime.ofInstant(
                Instant.ofEpochSecond(timestamp),
                ZoneId.systemDefault()
            )
                .format(DateTimeFormatter.ofPattern(formatPattern))
        } else {
            // Date expects milliseconds, so 1,700,000,000 seconds becomes 1,700,000,000,000 ms.
            val timeMillis = timestamp * 1000
            val date = Date(timeMillis)
            val sdf = SimpleDateFormat(formatPattern, Locale.getDefault())
            return sdf.format(date)
        }
    }
}
