/*
 * Builds deep-link URIs for several external apps from an ID and opens them, falling back to a web
 * link when the app cannot be opened. Each public open method passes its ID to a matching build
 * function. That function trims the ID and returns null when nothing is left, so the open method
 * logs and returns false without touching the activity. A non-null URI goes to openAppThenWeb,
 * which tries AppUtil.openUriWithApp first and calls AppUtil.openWebWithFallback only when that
 * returns false. The object keeps no state, so calls can come in any order.
 */
package com.belletec.sdk.core.community

import android.app.Activity
import com.belletec.sdk.core.utils.AppUtil
import com.belletec.sdk.core.utils.Logger

object CommunityCoreManager {
    
    private const val TAG = "CommunityCoreManager"

    /**
     * When forumId is blank, the early false return skips both the app attempt and the web
     * attempt, so webLink is never used.
     */
    fun openHykbGameForum(activity: Activity, forumId: String, webLink: String): Boolean {
        val uriLink = buildHykbGameForumUri(forumId)
        if (uriLink == null) {
            Logger.logDebug("$TAG=>openHykbGameForum - forumId is empty")
            return false
        }
        return openAppThenWeb(activity, uriLink, webLink, "openHykbGameForum")
    }

    fun openHykbGameDetail(activity: Activity, gameId: String, webLink: String): Boolean {
        val uriLink = buildHykbGameDetailUri(gameId)
        if (uriLink == null) {
            Logger.logDebug("$TAG=>openHykbGameDetail - gameId is empty")
            return false
        }
        return openAppThenWeb(activity, uriLink, webLink, "openHykbGameDetail")
    }

    fun openDouyinUserProfile(activity: Activity, userId: String, webLink: String): Boolean {
        val uriLink = buildDouyinUserProfileUri(userId)
        if (uriLink == null) {
            Logger.logDebug("$TAG=>openDouyinUserProfile - userId is empty")
            return false
        }
        return openAppThenWeb(activity, uriLink, webLink, "openDouyinUserProfile")
    }

    fun openKwaiUserProfile(activity: Activity, userId: String, webLink: String): Boolean {
        val uriLink = buildKwaiUserProfileUri(userId)
        if (uriLink == null) {
            Logger.logDebug("$TAG=>openKwaiUserProfile - userId is empty")
            return false
        }
        return openAppThenWeb(activity, uriLink, webLink, "openKwaiUserProfile")
    }

    fun openTapTapGameForum(activity: Activity, appId: String, webLink: String): Boolean {
        val uriLink = buildTapTapGameForumUri(appId)
        if (uriLink == null) {
            Logger.logDebug("$TAG=>openTapTapGameForum - appId is empty")
            return false
        }
        return openAppThenWeb(activity, uriLink, webLink, "openTapTapGameForum")
    }

    /**
     * Returns true as soon as the app URI opens. Otherwise it returns whatever openWebWithFallback
     * reports, so false means both attempts failed. The action argument only labels the log lines.
     */
    private fun openAppThenWeb(activity: Activity, uriLink: String, webLink: String, action: String): Boolean {
        Logger.logInfo("$TAG=>$action - uriLink: $uriLink")
        if (AppUtil.openUriWithApp(activity, uriLink)) {
            return true
        }

        Logger.logDebug("$TAG=>$action - App 跳转失败，降级打开 Web: $webLink")
        return AppUtil.openWebWithFallback(activity, webLink)
    }

    internal fun buildHykbGameForumUri(forumId: String): String? {
        val trimmedForumId = forumId.trim()
        if (trimmedForumId.isEmpty()) {
            return null
        }
        return "hykb://openforumdetail?forumId=$trimmedForumId"
    }

    internal fun buildHykbGameDetailUri(gameId: String): String? {
        val trimmedGameId = gameId.trim()
        if (trimmedGameId.isEmpty()) {
            return null
        }
        return "hykb://openTopic?type=gamedetail&gameId=$trimmedGameId"
    }

    internal fun buildDouyinUserProfileUri(userId: String): String? {
        val trimmedUserId = userId.trim()
        if (trimmedUserId.isEmpty()) {
            return null
        }
        return "snssdk1128://user/profile/$trimmedUserId"
    }

    internal fun buildKwaiUserProfileUri(userId: String): String? {
        val trimmedUserId = userId.trim()
        if (trimmedUserId.isEmpty()) {
            return null
        }
        return "kwai://profile/$trimmedUserId"
    }

    /**
     * Only app_id comes from the argument. tab_name and source, including the pipe inside the
     * source value, are fixed text.
     */
    internal fun buildTapTapGameForumUri(appId: String): String? {
        val trimmedAppId = appId.trim()
        if (trimmedAppId.isEmpty()) {
            return null
        }
        return "taptap://taptap.com/app?app_id=$trimmedAppId&tab_name=forum&source=outer|web"
    }
}
