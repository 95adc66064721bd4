/*
 * Maps an auth category key to a fixed login option position. It checks the keys in a set order
 * and returns the first match.
 */
package com.belletec.sdk.login.utils

import com.belletec.sdk.core.enums.AuthCategory

internal object MockHelper {

    /**
     * Positions run from 0 to 8 in this order: account-password, phone, WeChat, Douyin, QQ,
     * TapTap, Google, Facebook, Twitter.
     */
    fun getMockedLoginOptionIndex(category: Int): Int {
        if (category == AuthCategory.ACCOUNT_PASSWORD.key) {
            return 0
        }
        if (category == AuthCategory.PHONE_LOGIN.key) {
            return 1
        }
        if (category == AuthCategory.WECHAT.key) {
            return 2
        }
        if (category == AuthCategory.DOUYIN.key) {
            return 3
        }
        if (category == AuthCategory.QQ.key) {
            return 4
        }
        if (category == AuthCategory.TAP_TAP.key) {
            return 5
        }
        if (category == AuthCategory.GOOGLE.key) {
            return 6
        }
        if (category == AuthCategory.FACEBOOK.key) {
            return 7
        }
        if (category == AuthCategory.TWITTER.key) {
            return 8
        }
        // Any key not checked above yields -1, which marks an unknown category.
        return -1
    }
}
