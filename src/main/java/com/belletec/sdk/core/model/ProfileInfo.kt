/*
 * User profile record whose snake_case JSON keys Gson maps through SerializedName, while account,
 * deadline and guest use their own names as keys.
 */
package com.belletec.sdk.core.model

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Kotlin also generates a no-argument constructor.
 */
data class ProfileInfo(
    var account: String = "",
    @SerializedName("correlated_name")
    var correlatedName: String = "",
    var deadline:Float = 0f,
    @SerializedName("delete_flag")
    var deleteFlag: Boolean = false,
    @SerializedName("display_name")
    var displayName: String = "",
    var guest: Boolean = false,
    @SerializedName("picture_url")
    var pictureUrl: String = "",
    @SerializedName("status_message")
    var statusMessage: String = "",
    @SerializedName("user_id")
    var userId: String = ""
)
