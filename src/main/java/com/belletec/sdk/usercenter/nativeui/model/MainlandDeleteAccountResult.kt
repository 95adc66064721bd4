/*
 * Account deletion result mapped from the deleted_unix and day keys; both default to zero.
 */
package com.belletec.sdk.usercenter.nativeui.model

import com.google.gson.annotations.SerializedName

data class MainlandDeleteAccountResult(
    @SerializedName("deleted_unix") val deletedUnix: Long = 0L,
    @SerializedName("day") val day: Long = 0L,
)
