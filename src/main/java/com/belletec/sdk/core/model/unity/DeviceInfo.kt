/*
 * Holds the device identity that Gson writes under capitalized keys; platform defaults to android
 * and model to Build.MODEL.
 */
package com.belletec.sdk.core.model.unity

import android.os.Build
import com.google.gson.annotations.SerializedName

data class DeviceInfo(
    @SerializedName("UniqueIdentifier")
    var deviceId: String = "",

    @SerializedName("DeviceName")
    var deviceName: String = "",

    @SerializedName("Platform")
    var platform: String = "android",

    @SerializedName("DeviceModel")
    var deviceModel: String = Build.MODEL
)
