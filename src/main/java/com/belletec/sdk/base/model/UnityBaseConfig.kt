/*
 * Holds a base URL, a mainland flag and an app id, read from JSON by Gson.
 */
package com.belletec.sdk.base.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so a missing JSON key leaves it null.
 */
class UnityBaseConfig(
    @SerializedName("BaseURL") var baseUrl: String?,
    @SerializedName("IsMainland") var isMainLand: Boolean?,
    @SerializedName("AppId") var appId: String?
)
