/*
 * Connects the SDK's personal center UI to the Godot side. A "PersonalCenter.Open" call schedules
 * open() on the main thread and answers "{}" at once. open() makes a Session the single active one
 * and hands its observer and lifecycle to the gateway. UI callbacks reach the event queue as keyed
 * JSON through Session.post, but only while that session is active and not closed. A close event,
 * an asynchronous open failure or a rejected open releases the session. Releasing clears the
 * shared active reference under lock and unregisters the observer.
 */
package com.belletec.sdk.bridge.godot.handler

import com.google.gson.Gson
import com.belletec.sdk.bridge.godot.GodotEventQueue
import com.belletec.sdk.bridge.godot.GodotHandlerGroup
import com.belletec.sdk.bridge.godot.GodotHost
import com.belletec.sdk.bridge.godot.GodotMainThread
import com.belletec.sdk.bridge.godot.GodotMethodHandler
import com.belletec.sdk.core.model.login.OAuth2Token
import com.belletec.sdk.core.model.login.UserProfile
import com.belletec.sdk.core.usercenter.UserCenterLaunchLifecycle
import com.belletec.sdk.core.usercenter.observer.IUserCenterObserver
import com.belletec.sdk.core.utils.Logger

internal class PersonalCenterHandler(
    private val host: GodotHost,
    private val queue: GodotEventQueue,
    private val main: GodotMainThread,
    private val gateway: PersonalCenterGateway = DefaultPersonalCenterGateway,
) : GodotHandlerGroup {

    /**
     * Holds the session that is currently open; it is read and written only under lock, and null
     * means a new open() may proceed.
     */
    private var active: Session? = null

    private val lock = Any()

    override fun methods(): Map<String, GodotMethodHandler> = mapOf(
        "PersonalCenter.Open" to GodotMethodHandler { main.post { open() }; EMPTY },
    )

    // 同一时刻只承载一个个人中心 UI,需要持有引用来生成会话、取消注册并判定旧 UI 是否已关闭.
    internal fun open() {
        // The check and the assignment share one lock, so two concurrent opens cannot both create
        // sessions; the gateway call stays outside the lock.
        val session = synchronized(lock) {
            if (active != null) {
                Logger.logWarn("GodotPersonalCenterHandler=>open - 个人中心已打开")
                return
            }
            Session().also { active = it }
        }
        // A thrown exception counts the same as a false result, so either way the session is
        // released and a later open() can succeed.
        val accepted = runCatching {
            gateway.open(host.activity(), session.observer, session.lifecycle)
        }.onFailure {
            Logger.logWarn("GodotPersonalCenterHandler=>open - 打开异常: ${it.message}")
        }.getOrDefault(false)
        if (!accepted) {
            // gateway 拒绝打开或抛出异常时直接释放会话.
            session.release()
        }
    }

    /**
     * linkedMapOf keeps this key order in the serialized JSON, and account-switch payloads append
     * their token keys after these.
     */
    internal fun profileFields(profile: UserProfile) = linkedMapOf<String, Any?>(
        "user_id" to profile.userId,
        "display_name" to profile.displayName,
        "picture_url" to profile.pictureUrl,
        "status_message" to profile.statusMessage,
        "guest" to profile.guest,
        "open_id" to profile.openId,
        "union_id" to profile.unionId,
    )

    private inner class Session {

        private var closed = false

        val observer = object : IUserCenterObserver {
            // let {} turns post's Boolean into the Unit the interface expects, so whether the
            // event was dropped is ignored here.
            override fun onOpen() = post("personalcenter.ui.opened", EMPTY).let {}

            override fun onClose() {
                // Only the first accepted close releases, so a repeated onClose, or one from a
                // replaced session, neither posts nor unregisters again.
                if (post("personalcenter.ui.closed", EMPTY)) release()
            }

            override fun onLogout() = post("personalcenter.logout", EMPTY).let {}

            override fun onIdentityChanged(userProfile: UserProfile) {
                if (userProfile.userId.isBlank()) {
                    drop("identity changed", "user_id")
                    return
                }
                val json = gson.toJson(profileFields(userProfile))
                post("personalcenter.identity.changed", json).let {}
            }

            override fun onSwitchOtherAccount() =
                post("personalcenter.account.switch.other", EMPTY).let {}

            override fun onAccountSwitched(oAuth2Token: OAuth2Token, userProfile: UserProfile) {
                if (userProfile.userId.isBlank()) {
                    drop("account switched", "user_id")
                    return
                }
                if (oAuth2Token.oauthToken.isBlank()) {
                    drop("account switched", "oauth_access_token")
                    return
                }
                val json = gson.toJson(
                    profileFields(userProfile).apply {
                        this["oauth_access_token"] = oAuth2Token.oauthToken
                        // Negative lifetimes are clamped: an expiresIn of -5 is sent as 0, while
                        // 3600 passes through unchanged.
                        this["expires_in"] = oAuth2Token.expiresIn.coerceAtLeast(0)
                    },
                )
                post("personalcenter.account.switched", json).let {}
            }

            // 绑定/解绑等回调不转发给游戏侧.
            override fun onBindStart() = Unit
            override fun bindCompleted() = Unit
            override fun onBindFinish(isSuccess: Boolean, code: Int, message: String) = Unit
            override fun unBindStart() = Unit
            override fun unBindFinish(isSuccess: Boolean, code: Int, message: String) = Unit
            override fun onAccountSwitchFailed(code: Int, message: String) = Unit
            override fun onDeregister() = Unit
        }

        val lifecycle = object : UserCenterLaunchLifecycle {
            override fun onOpened() = observer.onOpen()
            // Both lifecycle callbacks route through the observer, so opened and closed events
            // pass the same active and closed checks in post.
            override fun onClosed() = observer.onClose()

            override fun onOpenFailed(reason: String) {
                Logger.logWarn("GodotPersonalCenterHandler=>open - 异步打开失败: $reason")
                release()
            }
        }

        internal fun drop(event: String, field: String) = Logger.logWarn(
            "GodotPersonalCenterHandler=>drop - $event event discarded: required $field is blank",
        )

        // Returns true only if the event was queued. Enqueueing inside the lock keeps event order
        // consistent with close and release, and once "personalcenter.ui.closed" is queued, every
        // later event of this session is dropped.
        fun post(key: String, payload: String): Boolean {
            synchronized(lock) {
                if (active !== this || closed) return false
                if (key == "personalcenter.ui.closed") closed = true
                queue.event(key, payload)
                return true
            }
        }

        fun release() {
            val removed = synchronized(lock) {
                if (active !== this) false else {
                    active = null
                    true
                }
            }
            // Unregistering happens outside the lock, and any exception from it is swallowed, so
            // release never throws.
            if (removed) runCatching { gateway.unregister(observer) }
        }
    }

    companion object {

        private const val EMPTY = "{}"

        private const val TAG = "GodotPersonalCenterHandler"

        internal val gson = Gson()
    }
}
