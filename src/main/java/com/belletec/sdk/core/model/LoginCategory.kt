/*
 * Identifies a login method by an integer code plus a display name, with equality and hashing
 * based on the code alone. The companion holds the fixed instances, and fromCode maps a stored
 * code back to one of them, so raw codes compare equal to constants such as Guest.
 */
package com.belletec.sdk.core.model

class LoginCategory(
    val code: Int,
    val categoryName: String,
) {
    /**
     * True only for codes in knownCategories; Unknown (-1) is not listed, so it reports false.
     */
    val isKnownCategory: Boolean get() = knownCategories.any { it.code == code }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is LoginCategory) {
            return false
        }
        // categoryName is ignored, so LoginCategory(3, "") equals Google.
        return code == other.code
    }

    override fun hashCode(): Int {
        return code
    }

    override fun toString(): String {
        return "LoginCategory(code=$code, categoryName='$categoryName', isKnownCategory=$isKnownCategory)"
    }

    companion object {
        val Facebook = LoginCategory(1, "Facebook")
        val Twitter = LoginCategory(2, "Twitter")
        val Google = LoginCategory(3, "Google")
        val Apple = LoginCategory(4, "Apple")
        val Guest = LoginCategory(5, "Guest")
        val Email = LoginCategory(6, "Email")
        val WeChat = LoginCategory(7, "WeChat")
        val QQ = LoginCategory(8, "QQ")
        val Phone = LoginCategory(9, "Phone")
        val TapTap = LoginCategory(10, "TapTap")
        val AutoGuest = LoginCategory(16, "AutoGuest")
        val MobileCarrier = LoginCategory(13, "MoblieCarrier")
        val Douyin = LoginCategory(14, "抖音")
        val Password = LoginCategory(15, "密码登录")
        val Unknown = LoginCategory(-1, "未知登录方式")

        private val knownCategories = listOf(Facebook, Twitter, Google, Apple, Guest, Email, WeChat, QQ, Phone, TapTap, AutoGuest, MobileCarrier, Douyin, Password)

        fun fromCode(code: Int): LoginCategory {
            // An unlisted code such as 11 still gives an instance with that code and an empty
            // name, never null.
            return knownCategories.firstOrNull { it.code == code } ?: LoginCategory(code, "")
        }
    }
}
