/*
 * Carries a base URL, mainland flag and app id from JSON, each nullable so absent keys stay null.
 */
package com.belletec.sdk.core.model

import com.google.gson.annotations.SerializedName

class UnityBaseConfig (
    @SerializedName("BaseURL")
    var baseUrl: String?,
    @SerializedName("IsMainland")
    var isMainLand: Boolean?,
    @SerializedName("AppId")
    var appId: String?
)
