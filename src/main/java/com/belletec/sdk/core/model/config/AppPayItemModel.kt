package com.belletec.sdk.core.model.config

import com.google.gson.annotations.SerializedName

/**
 * 应用支付渠道信息
 */
data class AppPayItemModel(
    /**
     * 支付渠道类别
     */
    val category: Int = -1,
    /**
     * 支付渠道客户端id
     */
    @SerializedName("client_id")
    var clientId: String = "",
    /**
     * 是否启用
     */
    var enable: Boolean = false,
    /**
     * 支付渠道id
     */
    var id: String = ""
)
