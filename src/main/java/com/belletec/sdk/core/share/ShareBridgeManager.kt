/*
 * Gives Java and Kotlin callers static entry points for sharing and for platform queries, passing
 * every argument unchanged to ShareCoreManager, which holds all the behaviour. The share methods
 * return nothing, so any outcome can reach the caller only through the IShareListener it passes
 * in.
 */
package com.belletec.sdk.core.share

import android.app.Activity
import android.content.Context
import com.belletec.sdk.core.share.interfaces.IShareListener
import com.belletec.sdk.core.share.model.SharePlatform
import com.belletec.sdk.core.share.model.ShareRequest

/**
 * 分享桥接入口，所有静态方法均直接转发给 [ShareCoreManager]。
 */
object ShareBridgeManager {

    @JvmStatic
    fun getSupportedPlatforms(): List<SharePlatform> = ShareCoreManager.supportedPlatforms

    @JvmStatic
    fun getPlatformDisplayName(platform: SharePlatform): String = ShareCoreManager.getPlatformDisplayName(platform)

    @JvmStatic
    fun isPlatformAvailable(context: Context, platform: SharePlatform): Boolean = 
        ShareCoreManager.isPlatformAvailable(context, platform)

    @JvmStatic
    fun getPlatformShareStatus(context: Context, platform: SharePlatform): String = 
        ShareCoreManager.getPlatformShareStatus(context, platform)

    @JvmStatic
    fun shareText(
        activity: Activity,
        platform: SharePlatform,
        title: String = "",
        text: String,
        imageUrl: String = "",
        targetLink: String = "",
        toTimeline: Boolean = false,
        listener: IShareListener
    ) {
        ShareCoreManager.shareText(activity, platform, title, text, imageUrl, targetLink, toTimeline, listener)
    }

    @JvmStatic
    fun shareImage(
        activity: Activity,
        platform: SharePlatform,
        imagePath: String,
        description: String = "",
        toTimeline: Boolean = false,
        listener: IShareListener
    ) {
        ShareCoreManager.shareImage(activity, platform, imagePath, description, toTimeline, listener)
    }

    @JvmStatic
    fun shareWebPage(
        activity: Activity,
        platform: SharePlatform,
        url: String,
        title: String,
        description: String = "",
        thumbPath: String? = null,
        toTimeline: Boolean = false,
        listener: IShareListener
    ) {
        // thumbPath may be null and is forwarded as it is, so ShareCoreManager decides whether a
        // missing thumbnail is allowed.
        ShareCoreManager.shareWebPage(activity, platform, url, title, description, thumbPath, toTimeline, listener)
    }

    @JvmStatic
    fun share(
        activity: Activity,
        platform: SharePlatform,
        request: ShareRequest,
        listener: IShareListener
    ) {
        ShareCoreManager.share(activity, platform, request, listener)
    }

}
