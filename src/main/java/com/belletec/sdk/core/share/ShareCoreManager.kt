/*
 * Routes share requests to platform-specific IShare implementations looked up from
 * ShareConfigManager. The shareText, shareImage and shareWebPage helpers build a ShareRequest,
 * choosing the scene from toTimeline, and all funnel into share. share then looks up the
 * implementation, checks that the platform is available, validates the request and dispatches it.
 * Each failed step reports exactly one onShareFailure with one of the ERROR_ codes and returns, so
 * the platform implementation is only invoked once every check has passed. The object holds no
 * mutable state, so availability is queried afresh on every call.
 */
package com.belletec.sdk.core.share

import android.app.Activity
import android.content.Context

import com.belletec.sdk.core.share.interfaces.IShare
import com.belletec.sdk.core.share.interfaces.IShareListener
import com.belletec.sdk.core.share.model.SharePlatform
import com.belletec.sdk.core.share.model.ShareRequest
import com.belletec.sdk.core.share.model.ShareScene
import com.belletec.sdk.core.utils.FunnyStringResolver
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.resource.R

import java.io.File

/**
 * 分享核心管理器
 *
 * 负责统一管理分享的发送。
 *
 * 使用方式:
 * ```kotlin
 * // 1. 检查平台可用性
 * val available = ShareCoreManager.isPlatformAvailable(context, SharePlatform.WECHAT)
 *
 * // 2. 发送文本分享
 * ShareCoreManager.shareText(
 *     activity = activity,
 *     platform = SharePlatform.WECHAT,
 *     text = "分享文本",
 *     listener = shareListener
 * )
 *
 * // 3. 发送图片分享
 * ShareCoreManager.shareImage(
 *     activity = activity,
 *     platform = SharePlatform.WECHAT,
 *     imagePath = "/path/to/image.jpg",
 *     listener = shareListener
 * )
 *
 * // 4. 发送网页分享
 * ShareCoreManager.shareWebPage(
 *     activity = activity,
 *     platform = SharePlatform.WECHAT,
 *     url = "https://example.com",
 *     title = "分享标题",
 *     listener = shareListener
 * )
 * ```
 */
object ShareCoreManager {

    private const val TAG = "ShareCoreManager"

    /** 通用错误：分享执行异常 */
    const val ERROR_GENERIC = -1
    /** 平台分享模块未初始化 */
    const val ERROR_SDK_NOT_INITIALIZED = -2
    /** 平台未安装或不可用 */
    const val ERROR_PLATFORM_NOT_AVAILABLE = -3
    /** 分享请求参数非法 */
    const val ERROR_INVALID_REQUEST = -4

    /**
     * A fixed, ordered list that nothing in this object consults, so share still proceeds for any
     * platform that ShareConfigManager returns an implementation for.
     */
    val supportedPlatforms: List<SharePlatform> = listOf(
        SharePlatform.WECHAT,
        SharePlatform.QQ,
        SharePlatform.DOUYIN,
        SharePlatform.TAPTAP,
        SharePlatform.KS,
        SharePlatform.XHS,
        SharePlatform.WEIBO
    )

    /**
     * 获取平台显示名称
     *
     * @param platform 分享平台类型
     * @return 平台的中文显示名称
     */
    fun getPlatformDisplayName(platform: SharePlatform): String {
        // This when has no else branch, so adding a SharePlatform value will not compile until a
        // display name is added here.
        return when (platform) {
            SharePlatform.WECHAT -> "微信"
            SharePlatform.QQ -> "QQ"
            SharePlatform.DOUYIN -> "抖音"
            SharePlatform.TAPTAP -> "TapTap"
            SharePlatform.KS -> "快手"
            SharePlatform.XHS -> "小红书"
            SharePlatform.WEIBO -> "微博"
        }
    }

    /**
     * 检查指定平台是否可用
     *
     * @param context Android Context
     * @param platform 要检查的分享平台类型
     * @return 如果该平台可用返回true，否则返回false
     */
    fun isPlatformAvailable(context: Context, platform: SharePlatform): Boolean {
        // A null result means no implementation is registered for the platform, which is logged
        // and reported as unavailable rather than thrown.
        val share = ShareConfigManager.getShare(platform)
        if (share == null) {
            Logger.logInfo("ShareCoreManager=>isPlatformAvailable - ${getPlatformDisplayName(platform)} 分享模块不可用")
            return false
        }
        return safeIsAvailable(share, context, getPlatformDisplayName(platform))
    }

    /**
     * 获取指定平台的分享状态描述
     *
     * @param context Android Context
     * @param platform 分享平台类型
     * @return 平台分享状态的中文描述
     */
    fun getPlatformShareStatus(context: Context, platform: SharePlatform): String {
        val platformName = getPlatformDisplayName(platform)
        val share = ShareConfigManager.getShare(platform)
        // The null check must come first, because it smart-casts share to non-null for
        // safeIsAvailable. It also separates "not initialized" from "not installed", mirroring
        // ERROR_SDK_NOT_INITIALIZED and ERROR_PLATFORM_NOT_AVAILABLE in share.
        return when {
            share == null -> "$platformName 分享模块未初始化"
            !safeIsAvailable(share, context, platformName) -> "$platformName 未安装或不可用"
            else -> "$platformName 分享可用"
        }
    }

    /**
     * 发送文本分享
     *
     * @param activity 当前 Activity（必须）
     * @param platform 分享平台类型
     * @param text 要分享的文本内容
     * @param listener 分享监听器（必须），处理分享结果
     */
    fun shareText(
        activity: Activity,
        platform: SharePlatform,
        title: String = "",
        text: String,
        imageUrl: String = "",
        targetLink: String = "",
        toTimeline: Boolean = false,
        listener: IShareListener,
    ) {
        val scene = if (toTimeline) ShareScene.TIMELINE else ShareScene.FRIEND
        // A blank imageUrl becomes null, so "  " is sent as null. title and targetLink are passed
        // through unchanged even when empty, and validateText checks only text.
        share(
            activity,
            platform,
            ShareRequest.Text(text, scene, title, imageUrl.ifBlank { null }, targetLink),
            listener
        )
    }

    /**
     * 发送图片分享
     *
     * @param activity 当前 Activity（必须）
     * @param platform 分享平台类型
     * @param imagePath 文件路径或者云端路径
     * @param listener 分享监听器（必须），处理分享结果
     */
    fun shareImage(
        activity: Activity,
        platform: SharePlatform,
        imagePath: String,
        description: String = "",
        toTimeline: Boolean = false,
        listener: IShareListener,
    ) {
        val scene = if (toTimeline) ShareScene.TIMELINE else ShareScene.FRIEND
        // imagePath may be an http(s) URL or a local path; only a local path is checked on disk
        // during validation.
        share(
            activity,
            platform,
            ShareRequest.Image(imagePath, description, scene),
            listener
        )
    }

    /**
     * 发送网页分享
     *
     * @param activity 当前 Activity（必须）
     * @param platform 分享平台类型
     * @param url 网页 URL
     * @param title 网页标题
     * @param description 网页描述（可选）
     * @param thumbPath 网页缩略图路径，http://、https://、本地路径（可选）
     * @param listener 分享监听器（必须），处理分享结果
     */
    fun shareWebPage(
        activity: Activity,
        platform: SharePlatform,
        url: String,
        title: String,
        description: String = "",
        thumbPath: String? = null,
        toTimeline: Boolean = false,
        listener: IShareListener,
    ) {
        val scene = if (toTimeline) ShareScene.TIMELINE else ShareScene.FRIEND
        // A null or empty thumbPath passes validation, and any other thumbPath must be a URL or an
        // existing file.
        share(
            activity,
            platform,
            ShareRequest.WebPage(url, title, description, thumbPath, scene),
            listener
        )
    }

    /**
     * 执行分享操作
     *
     * 这是最通用的分享发送方法，支持多种请求类型 ([ShareRequest])。
     * 执行前会自动校验请求参数与平台可用性。
     *
     * @param activity 当前 Activity（必须）
     * @param platform 目标分享平台
     * @param request 分享请求（文本、图片或网页）
     * @param listener 分享结果监听器（必须）
     */
    fun share(
        activity: Activity,
        platform: SharePlatform,
        request: ShareRequest,
        listener: IShareListener,
    ) {
        Logger.logInfo("ShareCoreManager=>share - platform:$platform, request:$request")
        // requireShare has already reported ERROR_SDK_NOT_INITIALIZED when this is null, so the
        // elvis return keeps the listener from being called twice.
        val share = requireShare(platform, listener) ?: return

        val name = getPlatformDisplayName(platform)
        // Availability is checked before validation. For example, empty text sent to an
        // uninstalled platform yields ERROR_PLATFORM_NOT_AVAILABLE, not ERROR_INVALID_REQUEST.
        if (!safeIsAvailable(share, activity, name)) {
            listener.onShareFailure(ERROR_PLATFORM_NOT_AVAILABLE, funnyString(activity,
                R.string.funny_share_platform_not_available, "%s 未安装或不可用", name))
            return
        }

        // The activity is passed so that validation messages can be resolved from string
        // resources.
        val error = validateRequest(request, activity)
        if (error != null) {
            listener.onShareFailure(ERROR_INVALID_REQUEST, error)
            return
        }

        try {
            // Each branch smart-casts request, so the call resolves against its concrete type.
            // Because there is no else, every ShareRequest subtype must be listed.
            when (request) {
                is ShareRequest.Text -> share.share(request, listener)
                is ShareRequest.Image -> share.share(request, listener)
                is ShareRequest.WebPage -> share.share(request, listener)
            }
        } catch (e: Exception) {
            // Only exceptions thrown during the call itself are caught here. A null exception
            // message becomes an empty string in the formatted error.
            Logger.logError("ShareCoreManager=>share - execute error: ${e.message}")
            listener.onShareFailure(ERROR_GENERIC, funnyString(activity,
                R.string.funny_share_execute_error, "分享执行异常：%s", e.message ?: ""))
        }
    }

    /**
     * Returns null when the request is valid, otherwise a message describing the first rule it
     * breaks. context is only forwarded to the string resolver, so callers may omit it.
     */
    internal fun validateRequest(request: ShareRequest, context: Context? = null): String? {
        return when (request) {
            is ShareRequest.Text -> validateText(request, context)
            is ShareRequest.Image -> validateImage(request, context)
            is ShareRequest.WebPage -> validateWebPage(request, context)
        }
    }

    /**
     * The spread operator passes args as individual format arguments rather than as a single
     * array.
     */
    private fun funnyString(context: Context?, resId: Int, fallback: String, vararg args: Any): String {
        return FunnyStringResolver.get(context, resId, fallback, *args)
    }

    // ---- 内部辅助 ----

    private fun requireShare(platform: SharePlatform, listener: IShareListener): IShare? {
        // No context is available at this point, so the resolver receives null here. The share is
        // returned even when null, so the caller can stop.
        val share = ShareConfigManager.getShare(platform)
        if (share == null) {
            listener.onShareFailure(ERROR_SDK_NOT_INITIALIZED,
                funnyString(null, R.string.funny_share_module_not_initialized, "%s 分享模块未初始化", getPlatformDisplayName(platform)))
        }
        return share
    }

    private fun validateText(request: ShareRequest.Text, context: Context?): String? {
        return when {
            // Emptiness is checked before length, so whitespace-only text passes. The limit is
            // inclusive: 10240 characters pass and 10241 fail. The too-long message is a fixed
            // string and is not resolved from resources.
            request.text.isEmpty() -> funnyString(context, R.string.funny_share_text_empty, "分享文本不能为空")
            request.text.length > 10240 -> "分享文本过长，最大支持10240个字符"
            else -> null
        }
    }

    private fun validateImage(request: ShareRequest.Image, context: Context?): String? {
        return when {
            request.imagePath.isEmpty() -> funnyString(context, R.string.funny_share_image_path_empty, "图片路径不能为空")
            // A URL is accepted as-is with no network check; only local paths go through the
            // existence, readability and size checks.
            isUrl(request.imagePath) -> null
            else -> validateReadableFile(request.imagePath, "图片")
        }
    }

    private fun validateWebPage(request: ShareRequest.WebPage, context: Context?): String? {
        return when {
            request.url.isEmpty() -> funnyString(context, R.string.funny_share_url_empty, "网页 URL 不能为空")
            !isUrl(request.url) -> "网页URL格式不正确"
            request.title.isEmpty() -> funnyString(context, R.string.funny_share_title_empty, "网页标题不能为空")
            request.title.length > 512 -> "网页标题过长，最大支持512个字符"
            request.description.length > 1024 -> "网页描述过长，最大支持1024个字符"
            // An empty thumbPath counts as absent. A local thumbnail is only checked for
            // existence, not for readability or size as images are.
            !request.thumbPath.isNullOrEmpty() && !isUrl(request.thumbPath) -> {
                val f = File(request.thumbPath)
                if (!f.exists()) "缩略图文件不存在: ${request.thumbPath}" else null
            }
            else -> null
        }
    }

    /**
     * The checks run in the order exists, readable, non-empty, and only the first failure is
     * reported. The label is prefixed to each message, e.g. "图片文件为空: /a.jpg".
     */
    private fun validateReadableFile(path: String, label: String): String? {
        val f = File(path)
        return when {
            !f.exists() -> "${label}文件不存在: $path"
            !f.canRead() -> "${label}文件无法读取: $path"
            f.length() == 0L -> "${label}文件为空: $path"
            else -> null
        }
    }

    /**
     * A throwing isAvailable is logged and treated as unavailable. This lets share,
     * isPlatformAvailable and getPlatformShareStatus rely on a plain boolean.
     */
    private fun safeIsAvailable(share: IShare, context: Context, platformName: String): Boolean {
        return try {
            share.isAvailable(context)
        } catch (e: Exception) {
            Logger.logError("ShareCoreManager=>safeIsAvailable - $platformName error: ${e.message}")
            false
        }
    }

    /** 判断路径是否为 http/https URL */
    private fun isUrl(path: String): Boolean {
        return path.startsWith("http://") ||
                path.startsWith("https://")
    }
}
