/*
 * Relative server paths for the account login endpoints, one per sign-in platform; each platform
 * auth class builds its backend login request from one of them.
 */
package com.belletec.sdk.login.thirdparty

/**
 * 第三方登录接口定义
 */
object AuthApi {
    const val LOGIN_BY_GOOGLE = "/account/login_by_google_play"
    const val LOGIN_BY_TAPTAP = "/account/login_by_taptap"
    const val LOGIN_BY_QQ = "/account/login_by_qq"
    const val LOGIN_BY_WECHAT = "/account/login_by_wechat"
    const val LOGIN_BY_DOUYIN = "/account/login_by_douyin"
    const val LOGIN_BY_FACEBOOK = "/account/login_by_facebook"
    const val LOGIN_BY_TWITTER = "/account/login_by_twitter"
    const val LOGIN_BY_PHONE = "/account/login_by_one_tap"
}
