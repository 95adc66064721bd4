/*
 * Bundles the user center's account list with client ID, device model and game role ID; JSON key
 * clientID fills appId.
 */
package com.belletec.sdk.core.model

import com.google.gson.annotations.SerializedName

data class UserCenterModel(
    @SerializedName("accounts")
    var accountList: MutableList<UserCenterProfile> = arrayListOf(),
    @SerializedName("clientID")
    var appId: String = "",
    @SerializedName("deviceModel")
    var deviceModel: String = "",
    @SerializedName("gameRoleId")
    var gameRoleId: String = ""
)
