/*
 * The three kinds of share content form a sealed hierarchy, so a `when` over a request can cover
 * every case without an else branch.
 */
package com.belletec.sdk.core.share.model

/**
 * Every subclass overrides scene, and each defaults to FRIEND.
 */
sealed class ShareRequest {
    abstract val scene: ShareScene

    data class Text(
        val text: String,
        override val scene: ShareScene = ShareScene.FRIEND,
        val title: String = "",
        val imageUrl: String? = null,
        val targetUrl: String = ""
    ) : ShareRequest()

    data class Image(
        val imagePath: String,
        val description: String = "",
        override val scene: ShareScene = ShareScene.FRIEND
    ) : ShareRequest()

    /**
     * Both url and title are required here; only the thumbnail path may be null.
     */
    data class WebPage(
        val url: String,
        val title: String,
        val description: String = "",
        val thumbPath: String? = null,
        override val scene: ShareScene = ShareScene.FRIEND
    ) : ShareRequest()
}
