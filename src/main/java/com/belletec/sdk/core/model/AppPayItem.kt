/*
 * Gson-mapped payment item whose properties all have defaults, with category defaulting to -1.
 */
package com.belletec.sdk.core.model

import com.google.gson.annotations.SerializedName

data class AppPayItem(
    var id: String = "",
    @SerializedName("client_id")
    var clientId: String = "",
    var enable: Boolean = false,
    var category: Int = -1
)
