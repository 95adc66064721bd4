/*
 * Defines the property keys, event names and login-way codes used by event tracking.
 */
package com.belletec.sdk.core.event

object ParamConstants {
    //event 相关参数定义
    //事件通用参数
    const val EVENT_KEY_SDK_USER_ID = "sdk_user_id"
    const val EVENT_KEY_SDK_LOGIN_ID = "sdk_login_id"
    /**
     * This key and the ones through status are the same strings CommonProperty writes as literals,
     * so renaming one here leaves that map unchanged.
     */
    const val EVENT_KEY_SDK_UI_TYPE = "ui_type"
    const val EVENT_KEY_SDK_VPN_STATUS = "vpn_status"
    const val EVENT_KEY_SDK_VERSION = "sdk_version"
    const val EVENT_KEY_TRACE_ID = "trace_id"
    const val EVENT_KEY_REAL_PACKAGE_NAME = "real_package_name"
    const val EVENT_KEY_ERROR_CODE = "error_code"
    const val EVENT_KEY_ERROR_MSG = "error_msg"
    const val EVENT_KEY_STATUS = "status"

    /**
     * 网络相关事件
     */
    const val SDK_NET_CONN_STATUS = "sdk_net_conn_status"

    //登录方式定义
    const val LOGIN_WAY_UNKOWN = 0
    /**
     * Login-way codes run from 202 to 209 in steps of one; an unknown way is 0.
     */
    const val LOGIN_WAY_WE_CHAT = 202
    const val LOGIN_WAY_QQ = 203
    const val LOGIN_WAY_GOOGLE_PLAY = 204
    const val LOGIN_WAY_FACEBOOK = 205
    const val LOGIN_WAY_TWITTER = 206
    const val LOGIN_WAY_TAPTAP = 207
    const val LOGIN_WAY_PHONE_AUTH = 208
    const val LOGIN_WAY_DOUYIN = 209

    /**
     * billboard check 相关事件
     */
    const val SDK_BILLBOARD_CHECK = "sdk_check_billboard"

    /**
     * billboard commonlink 相关事件
     */
    const val SDK_BILLBOARD_LINK_JUMP = "sdk_billboard_link_jump"
}
