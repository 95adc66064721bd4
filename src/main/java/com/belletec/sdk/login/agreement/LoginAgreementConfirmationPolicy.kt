package com.belletec.sdk.login.agreement

/**
 * 登录页同意协议确认策略。
 *
 * 该类只表达“点击登录相关动作前是否必须先同意协议”的规则，
 * 不依赖 Activity、Fragment 或 UI。
 */
class LoginAgreementConfirmationPolicy(
    private val agreementVisible: Boolean,
    private val agreementCheckedProvider: () -> Boolean
) {
    /**
     * 当前点击动作执行前是否必须先弹出协议确认。
     */
    fun shouldConfirmBeforeAction(): Boolean = agreementVisible && !agreementCheckedProvider()
}
