/*
 * Describes a mini game for Gson under minigame_ keys; when no name is passed, the name is read
 * from GlobalManager.appName at construction time.
 */
package com.belletec.sdk.core.model.unity

import com.google.gson.annotations.SerializedName
import com.belletec.sdk.core.manager.GlobalManager

data class MiniGameModel(
    @SerializedName("minigame_original_id")
    val originalId: String = "",

    @SerializedName("minigame_name")
    val name: String = GlobalManager.appName,

    @SerializedName("minigame_env")
    val environment: Int = 0,

    @SerializedName("minigame_path")
    val path: String = "",

    @SerializedName("minigame_ext_msg")
    val extMsg: String = ""
)
