/*
 * Describes a mini game target for Gson by origin id, path and environment number.
 */
package com.belletec.sdk.base.model.unity

import com.google.gson.annotations.SerializedName

/**
 * Two properties are renamed, so miniGameUserName maps to miniGameOriginId and miniProgramType
 * maps to environment.
 */
data class MiniGameModel(
    //小程序原始id
    @SerializedName("miniGameOriginId") var miniGameUserName: String = "",
    //小程序路径
    @SerializedName("path") var path: String = "",
    @SerializedName("environment") var miniProgramType: Int = 0,
)
