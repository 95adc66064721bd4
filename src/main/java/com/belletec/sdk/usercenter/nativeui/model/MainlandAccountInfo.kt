/*
 * Holds a mainland account record whose fields map to snake_case JSON keys through Gson's
 * SerializedName. Every field has a default, so the class can be built with no arguments. The
 * account state is not stored as an enum; it is derived from rawStatus each time status is read.
 */
package com.belletec.sdk.usercenter.nativeui.model

import com.google.gson.annotations.SerializedName

data class MainlandAccountInfo(
    @SerializedName("account_id") val accountId: String = "",
    @SerializedName("status") internal val rawStatus: String = "",
    @SerializedName("real_name") val realName: String = "",
    @SerializedName("id_number") val idNumber: String = "",
    @SerializedName("phone") val phone: String = "",
    @SerializedName("nickname") val nickname: String = "",
    @SerializedName("scheduled_deletion_day") val scheduledDeletionDay: Long = 0L,
    @SerializedName("official_deletion_url") val officialDeletionUrl: String? = null,
) {
    /**
     * The match ignores case, so "Deleting" maps to DELETING; any other text, including an empty
     * string, gives UNKNOWN.
     */
    val status: MainlandAccountStatus
        get() = when (rawStatus.lowercase()) {
            "normal" -> MainlandAccountStatus.NORMAL
            "deleting" -> MainlandAccountStatus.DELETING
            else -> MainlandAccountStatus.UNKNOWN
        }
}
