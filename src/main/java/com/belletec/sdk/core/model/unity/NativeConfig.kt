/*
 * Maps JSON keys appid, env, mainland, region and packname onto non-null constructor fields.
 */
package com.belletec.sdk.core.model.unity

import com.google.gson.annotations.SerializedName

data class NativeConfig(

    @SerializedName("appid")
    val appId: String,

    val env: Int,

    val mainland: Boolean,

    @SerializedName("region")
    val serverRegion: Int,

    @SerializedName("packname")
    val packageName: String
)
