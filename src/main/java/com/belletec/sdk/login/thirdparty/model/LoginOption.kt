/*
 * Pairs an auth item from the app config with a drawable chosen by its category, so a login button
 * can show the matching logo.
 */
package com.belletec.sdk.login.thirdparty.model

import com.belletec.sdk.core.enums.AuthCategory
import com.belletec.sdk.core.model.config.AppAuthItemModel
import com.belletec.sdk.resource.R

data class LoginOption(
    val authItem: AppAuthItemModel,
    val icon: Int = getIcon(authItem.category)
) {

    companion object {
        /**
         * Any category key not listed falls back to the password logo, the same one
         * ACCOUNT_PASSWORD gets, so icon always has a drawable.
         */
        private fun getIcon(category: Int): Int = when (category) {
            AuthCategory.PHONE_LOGIN.key -> R.drawable.fsdk_logo_moblie
            AuthCategory.WECHAT.key -> R.drawable.fsdk_logo_wechat
            AuthCategory.QQ.key -> R.drawable.fsdk_logo_tencent
            AuthCategory.TAP_TAP.key -> R.drawable.fsdk_logo_taptap
            AuthCategory.DOUYIN.key -> R.drawable.fsdk_logo_douyin
            AuthCategory.FACEBOOK.key -> R.drawable.fsdk_logo_facebook
            AuthCategory.TWITTER.key -> R.drawable.fsdk_logo_twitter
            AuthCategory.GOOGLE.key -> R.drawable.fsdk_logo_google
            AuthCategory.ACCOUNT_PASSWORD.key -> R.drawable.fsdk_logo_password
            else -> R.drawable.fsdk_logo_password
        }
    }
}
