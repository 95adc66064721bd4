/*
 * Holds string keys for user-center notifications about auth binding, bind completion, account
 * switching and unbinding.
 */
package com.belletec.sdk.main.notify

object UserCenterNotifyKey {
    //登录相关
    const val BIND_AUTH_KEY = "UserCenterBindAuthKey"
    const val BIND_COMPLETE_KEY = "UserCenterBindCompleteKey"
    const val SWITCH_ACCOUNT_KEY = "UserCenterSwitchAccountKey"
    const val UNBIND_KEY = "UserCenterUnBindKey"
}
