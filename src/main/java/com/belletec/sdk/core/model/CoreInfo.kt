/*
 * Holds an app id and a user center URL, read from snake_case JSON keys through Gson.
 */
package com.belletec.sdk.core.model

import com.google.gson.annotations.SerializedName

data class CoreInfo(
    @SerializedName("app_id")
    val appId: String,
    @SerializedName("personal_center_url")
    val userCenterUrl: String
)
