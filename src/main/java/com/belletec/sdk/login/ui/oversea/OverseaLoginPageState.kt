/*
 * Lists the overseas login page screens, with MAIN as the starting page.
 */
package com.belletec.sdk.login.ui.oversea

/**
 * 海外版登录页状态。
 */
internal enum class OverseaLoginPageState {
    MAIN,
    EMAIL_PASSWORD,
    EMAIL_CODE,
    REGISTER,
    RETRIEVE_PASSWORD;

    companion object {
        fun default(): OverseaLoginPageState = MAIN
    }
}
