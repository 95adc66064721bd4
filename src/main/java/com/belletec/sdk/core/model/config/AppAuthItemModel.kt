package com.belletec.sdk.core.model.config

import com.google.gson.annotations.SerializedName
import com.belletec.sdk.core.enums.AuthCategory

/**
 * 应用认证渠道信息
 */
data class AppAuthItemModel(
    /**
     * 账号类别，参考[AuthCategory]
     */
    var category: Int = AuthCategory.UNKNOWN.key,
    /**
     * 是否启用
     */
    var enable: Boolean = false,
    /**
     * 排序序号
     */
    val index: Int = -1,
    /**
     * 是否小游戏联登
     */
    @SerializedName("minigame_union_enable")
    var miniGameUnionEnable: Boolean = false
)
