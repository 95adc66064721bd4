/*
 * Keeps a process-wide, thread-safe map of user center lifecycle sessions keyed by id. create
 * builds a session and registers it, and find returns a session that is still registered. Each
 * session's terminal callback removes it from the map before the caller's onTerminal runs.
 */
package com.belletec.sdk.core.usercenter

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object UserCenterLifecycleSessionRegistry {

    private val sessions = ConcurrentHashMap<String, UserCenterLifecycleSession>()

    fun create(
        id: String = UUID.randomUUID().toString(),
        onOpened: () -> Unit,
        onClosed: () -> Unit,
        onOpenFailed: (String) -> Unit,
        onTerminal: () -> Unit = {}
    ): UserCenterLifecycleSession {
        // Declared before it is assigned so that the terminal lambda can capture the very session
        // it belongs to.
        lateinit var session: UserCenterLifecycleSession
        session = UserCenterLifecycleSession(
            id = id,
            onOpened = onOpened,
            onClosed = onClosed,
            onOpenFailed = onOpenFailed,
            onTerminal = {
                sessions.remove(id, session)
                onTerminal()
            }
        )
        // A duplicate id throws IllegalStateException. The terminal callback uses remove(id,
        // session), so it only removes the entry while it maps to this session and leaves a newer
        // session with the same id in place.
        check(sessions.putIfAbsent(id, session) == null) {
            "User center lifecycle session already exists: $id"
        }
        return session
    }

    fun create(
        lifecycle: UserCenterLaunchLifecycle,
        id: String = UUID.randomUUID().toString(),
        onTerminal: () -> Unit = {}
    ): UserCenterLifecycleSession {
        return create(
            id = id,
            onOpened = lifecycle::onOpened,
            onClosed = lifecycle::onClosed,
            onOpenFailed = lifecycle::onOpenFailed,
            onTerminal = onTerminal
        )
    }

    fun find(id: String?): UserCenterLifecycleSession? {
        // A null or blank id returns null without a map lookup.
        return id?.takeIf { it.isNotBlank() }?.let { sessions[it] }
    }

    internal fun clearForTests() {
        sessions.clear()
    }
}
