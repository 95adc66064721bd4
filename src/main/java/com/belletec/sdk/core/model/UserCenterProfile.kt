/*
 * Describes one listed account by id, title and identity; JSON key current sets isCurrentUser,
 * false by default.
 */
package com.belletec.sdk.core.model

import com.google.gson.annotations.SerializedName

data class UserCenterProfile(
    @SerializedName("id")
    var id: String = "",
    @SerializedName("title")
    var title: String = "",
    @SerializedName("identity")
    var identity: String = "",
    @SerializedName("current")
    var isCurrentUser: Boolean = false
)
