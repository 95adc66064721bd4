/*
 * Lists the outcomes of the login limit check with their numeric codes. 0 and 1 are the general
 * deny and allow results, and codes from 1000 up name specific failure reasons.
 */
package com.belletec.sdk.core.model.login

enum class VerifyLimitType(val code: Int) {

    /**
     * 普通场景可以返回这个 code 统一标识不允许进入游戏
     */
    FAILED(0),

    /**
     * 允许进入游戏
     */
    SUCCESS(1),

    /**
     * 旁路模式下错误
     */
    ALLOW_FAILED(1000),

    /**
     * 帐号转正失败
     */
    ACTIVATION_FAILED(2000),

    /**
     * 帐号转正未填写
     */
    ACTIVATION_UNFILLED(2001),

    /**
     * 帐号冷静期错误
     */
    ACCOUNT_IN_COOL_DOWN_FAILED(2002),

    /**
     * 实名注册未通过
     */
    REAL_NAME_VERIFY_FAILED(2003),

    /**
     * 帐号封禁
     */
    ACCOUNT_BANNED_FAILED(2004),
}
