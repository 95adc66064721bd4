/*
 * Holds shared string keys and values for login channel results, token and account data, web
 * binding results and request fields. It also lists the supported web login types and page
 * languages.
 */
package com.belletec.sdk.core

object Constants {
    const val CHANNEL_LOGIN_ERROR = "error"
    const val CHANNEL_LOGIN_RESULT = "result"
    const val CHANNEL_LOGIN_INFO = "info"
    const val CHANNEL_LOGIN_ID_TOKEN = "id_token"
    const val CHANNEL_LOGIN_USER_ID = "user_id"
    const val CHANNEL_LOGIN_NICK_NAME = "nickName"
    const val CHANNEL_LOGIN_RAW_DATA = "rawData"
    const val CHANNEL_LOGIN_TYPE = "type"
    const val CHANNEL_LOGIN_TYPE_GUEST = "guest"
    const val CHANNEL_LOGIN_VALUE_EMAIL = "email"

    const val WE_CHAT_CODE = "code"
    const val TOKEN_CODE = "tokenCode"
    const val TOKEN = "token"
    const val GUEST_ID = "guest_id"
    const val ACCOUNTS = "accounts"

    const val INTERFACE_NAME = "FunnyJavaScriptKit"
    /**
     * This has the same value as CHANNEL_LOGIN_RESULT, and BIND_ERROR matches CHANNEL_LOGIN_ERROR,
     * so a map filled from both sets would have one entry overwrite the other.
     */
    const val BIND_RESULT = "result"
    const val BIND_ERROR = "error"
    const val BIND_SUCCESS = "success"
    const val BIND_FAILURE = "failure"
    const val INPUT_TOKEN = "input_token"

    const val WEB_TRACK_DATA_KEY_CALL_BACK = "callback"
    const val MAC_KEY = "mac_key"
    const val ACCESS_TOKEN = "access_token"
    const val KID = "kid"
    const val LOGIN_METHOD = "loginMethod"
    const val GAME_ROLE_ID = "gameRoleId"
    const val DEVICE_MODEL = "deviceModel"

    //  unity 保存语言的key
    const val KEY_UNITY_SAVE_LANGUAGE = "key_unity_save_language"
    const val CLIENT_ID = "clientID"
    const val GET_CONFIG = "getConfig"
    const val GET_TOKEN_CODE = "getTokenCode"

    /**
     * web 上的登录类型
     */
    class BindType {
        /**
         * Companion constants are read as Constants.BindType.GOOGLE and so on, without creating a
         * BindType.
         */
        companion object {
            const val GOOGLE = "google"
            const val TWITTER = "twitter"
            const val FACEBOOK = "facebook"
            const val WECHAT = "wechat"
            const val QQ = "qq"
            const val TAPTAP = "taptap"
        }
    }

    /**
     * 对应webView中加载页面时的language值
     */
    enum class MappedCountryShortName(val shortName: String) {
        CHINESE_SIMPLIFIED("zh"),
        /**
         * Unlike the other entries, this value carries a region suffix, so shortName cannot be
         * assumed to be two letters.
         */
        CHINESE_TRADITIONAL("zh-TW"),
        ENGLISH("en"),
        INDONESIAN("id"),
        VIETNAMESE("vi"),
        THAI("th"),
        RUSSIAN("ru")
    }
}
