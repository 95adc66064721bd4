/*
 * Describes a real-name check result and maps its raw nppaStatus string onto RealNameCerType.
 */
package com.belletec.sdk.core.model.login

import com.google.gson.annotations.SerializedName

/**
 * @description 实名认证结果
 */
data class RealNameCerResult(
    /**
     * 实名认证状态，1-实名认证通过，2-等待验证结果，3-验证未通过
     */
    @SerializedName("nppa_status")
    var nppaStatus: String = "1",

    /**
     * 是否成年
     */
    var adult: Boolean = true,

    /**
     * 当nppaStatus=2时，表示距离下次验证的剩余时间
     */
    @SerializedName("remain_time")
    var remainTime: Long = 0
) {

    /**
     * Any status other than "1" or "2", whether "3" or an unknown value, yields FAILED; the
     * default "1" yields SUCCESS.
     */
    fun getRealNameCerType(): RealNameCerType {
        return when (nppaStatus) {
            "1" -> RealNameCerType.SUCCESS
            "2" -> RealNameCerType.WAITING
            else -> RealNameCerType.FAILED
        }
    }

}
