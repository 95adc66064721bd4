/*
 * Payment service environments, each with a code and an identifier string.
 */
package com.belletec.sdk.core.pay.model

enum class PayServiceEnvTarget(private val code: Int = 0, val envIdentifier: String = "prod") {
    Release(0, "prod"), // 正式环境
    Review(1, "shenhe"), // 审核环境
    Develop(2, "test") // 测试环境
}
