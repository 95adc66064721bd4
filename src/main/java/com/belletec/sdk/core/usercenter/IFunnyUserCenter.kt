/*
 * Opens the user center from an Activity, dialog mode by default, and can preset that mode.
 */
package com.belletec.sdk.core.usercenter

import android.app.Activity

interface IFunnyUserCenter {

    /**
     * 打开用户中心
     */
    fun openUserCenter(activity: Activity, openMode: UserCenterOpenMode = UserCenterOpenMode.DIALOG)

    /**
     * 定制打开用户中心方式
     */
    fun customOpenMode(mode: UserCenterOpenMode)

}
