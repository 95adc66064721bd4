/*
 * Gson model of one announcement; SerializedName maps snake_case JSON keys such as begin_unix onto
 * camelCase properties.
 */
package com.belletec.sdk.core.model

import com.google.gson.annotations.SerializedName

data class Announcement(
    val id: String,
    val title: String,
    var content: String?,
    var banner: String?,
    @SerializedName("updated_unix")
    val updatedUnix: Long,
    @SerializedName("begin_unix")
    var beginUnix: Long,
    @SerializedName("end_unix")
    var endUnix: Long,
    @SerializedName("readed")
    var isRead: Boolean = false,
    @SerializedName("key_id")
    var keyId: String = "",
)
