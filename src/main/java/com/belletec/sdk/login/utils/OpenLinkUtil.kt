/*
 * Opens a link through the system first. It falls back to the in-app web view activity only when
 * the system attempt reports failure.
 */
package com.belletec.sdk.login.utils

import android.app.Activity

import com.belletec.sdk.core.ui.CommonWebViewActivity
import com.belletec.sdk.core.utils.AppUtil

internal object OpenLinkUtil {
    fun open(activity: Activity, link: String) {
        // 优先尝试使用系统方式打开链接
        if (!AppUtil.openLinkBySystem(activity, link)) { // 系统方式打开失败时，使用内置浏览器打开链接
            CommonWebViewActivity.start(activity, link)
        }
    }
}
