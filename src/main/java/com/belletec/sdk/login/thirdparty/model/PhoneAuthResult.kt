/*
 * Holds a phone-number authentication outcome as a code, message and token. Gson reads the JSON
 * keys "code" and "msg" into resultCode and resultMsg. When the constructor is called without
 * them, the message defaults to a fixed unknown-error text and the token to empty.
 */
package com.belletec.sdk.login.thirdparty.model

import com.google.gson.annotations.SerializedName

/**
 * 手机号认证结果封装
 */
data class PhoneAuthResult(
    @SerializedName("code") val resultCode: String,
    @SerializedName("msg") val resultMsg: String = "未知错误",
    val token: String = ""
) {
    /**
     * Codes are strings and must be compared as strings, not numbers. Per their descriptions, the
     * 600xxx codes report SDK and carrier status, and the 700xxx codes report user actions on the
     * authorization page.
     */
    object PhoneAuthResultCode {
        /** 唤起授权页成功 */
        const val SHOW_LOGIN_PAGE_SUCCESS = "600001"
        /** 唤起授权页失败 */
        const val SHOW_LOGIN_PAGE_FAILED = "600002"
        /** 获取token失败 */
        const val AUTH_FAILED = "600011"
        /** 获取token成功 */
        const val AUTH_SUCCESS = "600000"

        /** 终端检测不支持认证 */
        const val NOT_ENABLE_CARRIER_NETWORK = "600008"
        /** 终端检测无SIM卡 */
        const val UNKNOWN_CARRIER_SIM_CARD = "600007"
        /** 获取运营商信息为空 */
        const val UNKNOWN_MOBILE_CARRIER_INFO = "600004"

        /** 切换至其他登录方式 */
        const val UI_CLICK_SWITCH_OTHER_LOGIN = "700001"
        /** 点击登录按钮 */
        const val UI_CLICK_LOGIN_BUTTON = "700002"
        /** 点击选择勾选框 */
        const val UI_CLICK_PRIVACY_CHECKBOX = "700003"
        /** 点击隐私条款 */
        const val UI_CLICK_PRIVACY_TEXT = "700004"
        /** 点击登录按钮，但是没有勾选协议 */
        const val UI_CLICK_LOGIN_BUTTON_WITH_SHOW_ALERT = "700006"
        /** 取消隐私协议弹窗 */
        const val UI_CLOSE_PRIVACY_ALERT = "700007"
        /** 点击隐私协议弹窗中的同意并继续 */
        const val UI_CLICK_PRIVACY_ALERT_AGREE_BUTTON = "700008"
        /** 点击隐私协议弹窗中的文字内容 */
        const val UI_CLICK_PRIVACY_ALERT_CONTENT_TEXT = "700009"
        /** 点击登录页面的关闭按钮 */
        const val UI_CLICK_LOGIN_PAGE_CLOSE_BUTTON = "700010"
        /** 取消拉起授权页 */
        const val UI_CANCEL_LOGIN_PAGE = "700000"
        /**
         * Its name marks a second code for cancelling the authorization page besides
         * UI_CANCEL_LOGIN_PAGE, so a check for a cancel that tests only one of the two misses the
         * other.
         */
        const val UI_CANCEL_LOGIN_PAGE_2 = "700011"

        /** 未知运营商 */
        const val UNKNOWN_MOBILE_CARRIER= "600009"

        /** 授权页面被关闭 */
        const val UI_LOGIN_PAGE_CLOSED = "700020"
    }

}
