/*
 * Describes the device for Gson, which writes its fields under capitalized keys such as
 * UniqueIdentifier.
 */
package com.belletec.sdk.base.model.unity

import android.os.Build
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so platform starts as android, the model as Build.MODEL read at
 * construction, and id and name as empty.
 */
data class DeviceInfo(
    @SerializedName("UniqueIdentifier")
    var deviceId: String = "",
    @SerializedName("DeviceName")
    var deviceName: String = "",
    @SerializedName("Platform")
    var platform: String = "android",
    @SerializedName("DeviceModel")
    var deviceModel: String = Build.MODEL
) {
}
