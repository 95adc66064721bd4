/*
 * Opens an account-deletion page in an external browser, but only after the trimmed URL passes
 * isOfficialDeletionUrl. The check runs before any Intent is built. The result reports whether
 * startActivity returned without throwing.
 */
package com.belletec.sdk.usercenter.nativeui.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.usercenter.nativeui.controller.isOfficialDeletionUrl

/**
 * 账号注销外链外部浏览器打开器
 *
 * 仅打开通过官方注销地址校验的页面。
 */
internal object NativeUserCenterExternalBrowser {
    private const val TAG = "NativeUserCenterExternalBrowser"

    /**
     * 在外部浏览器打开账号注销官方页面
     *
     * @param activity 当前宿主 Activity
     * @param url 官方注销页面地址
     * @return 是否系统接受打开请求
     */
    fun open(
        activity: Activity,
        url: String,
    ): Boolean {
        // The trimmed string is the one both validated and launched, so the check and the Intent
        // always see the same value.
        val targetUrl = url.trim()
        if (!isOfficialDeletionUrl(targetUrl)) {
            Logger.logError("$TAG=>open - rejected unsafe official deletion url")
            return false
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl)).apply {
            // CATEGORY_BROWSABLE limits the match to activities that declare they can be opened
            // from a link.
            addCategory(Intent.CATEGORY_BROWSABLE)
        }
        var opened = false
        try {
            activity.startActivity(intent)
            opened = true
        } catch (exception: Exception) {
            Logger.logError(
                "$TAG=>open - external browser unavailable:${exception.javaClass.simpleName}",
            )
        }
        return opened
    }
}
