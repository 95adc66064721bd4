/*
 * Opens links outside the SDK: in whatever app the system picks for a URI, or in the system
 * browser with the SDK's own web screen as the fallback. Each call reports whether something was
 * opened.
 */
package com.belletec.sdk.core.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.belletec.sdk.core.ui.CommonWebViewActivity

object AppUtil {

    /**
     * Hands the link to the system (browser or the app that claims it); false when the link is
     * empty or nothing can open it.
     */
    fun openLinkBySystem(activity: Activity, link: String?): Boolean {
        if (link.isNullOrBlank()) return false
        return try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            true
        } catch (e: ActivityNotFoundException) {
            Logger.logWarn("AppUtil=>openLinkBySystem - no app for $link")
            false
        }
    }

    /** Opens an app's deep link; false when no installed app handles it. */
    fun openUriWithApp(activity: Activity, uriLink: String): Boolean = openLinkBySystem(activity, uriLink)

    /** Opens a web link in the system browser, or else in the SDK's web screen. */
    fun openWebWithFallback(activity: Activity, webLink: String): Boolean {
        if (webLink.isBlank()) return false
        if (openLinkBySystem(activity, webLink)) return true
        CommonWebViewActivity.start(activity, webLink)
        return true
    }
}
