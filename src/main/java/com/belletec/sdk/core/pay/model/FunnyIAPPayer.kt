package com.belletec.sdk.core.pay.model

import com.google.gson.annotations.SerializedName

/**
 * 支付人信息
 *
 */
data class FunnyIAPPayer(

        /** 用户标识 */
        @SerializedName("player_id")
        var id: String = "",

        /** 用户昵称 */
        @SerializedName("player_nickname")
        var name: String = "",

        /** 服务器 id */
        @SerializedName("server")
        var serverInfo: String = ""
)
