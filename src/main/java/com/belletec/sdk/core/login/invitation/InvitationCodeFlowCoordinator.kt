/*
 * Runs one invitation-code entry session at a time. begin creates a session with a new id and UI
 * state, updateCode and submit change that state, and submitRequest sends the trimmed code with a
 * callback. All reads and writes of the session happen under lock, and onStateChanged gets each
 * new state, or null when the session ends. Submit results, reverify events and complete all carry
 * a session id and are dropped when it no longer matches the active session. cancel and
 * switchAccount drop the session and may call clearPendingLoginState.
 */
package com.belletec.sdk.core.login.invitation

internal class InvitationCodeFlowCoordinator(
    private val submitRequest: (
        sessionId: Long,
        token: String,
        code: String,
        callback: InvitationCodeSubmissionCallback
    ) -> Unit,
    private val clearPendingLoginState: () -> Unit,
    private val onStateChanged: (InvitationCodeUiState?) -> Unit = {}
) {
    // Goes up by one on each begin, so ids run 1, 2, 3. reset keeps it, so an id never repeats and
    // a late callback from before a reset finds no match.
    private var nextSessionId: Long = 0L
    // Holds at most one active session. Null means no invitation flow is open.
    private var session: Session? = null

    fun begin(
        triggerCode: Int,
        token: String,
        entryMessage: String?,
        continuation: InvitationCodeContinuation,
        clearPendingLoginStateOnExit: Boolean = true
    ): InvitationCodeUiState {
        // Replaces any earlier session. If the first begin gets id 1 and a second begin gets id 2,
        // a late callback for id 1 finds no match and is ignored.
        val state = synchronized(lock) {
            nextSessionId += 1
            InvitationCodeUiState(
                sessionId = nextSessionId,
                triggerCode = triggerCode,
                entryMessage = entryMessage
            ).also { state ->
                session = Session(
                    token = token,
                    continuation = continuation,
                    state = state,
                    clearPendingLoginStateOnExit = clearPendingLoginStateOnExit
                )
            }
        }
        onStateChanged(state)
        return state
    }

    fun currentState(): InvitationCodeUiState? = synchronized(lock) { session?.state }

    fun updateCode(value: String) {
        val state = synchronized(lock) {
            // The return inside synchronized leaves the whole method, so no listener is called
            // when there is no session.
            val active = session ?: return
            // Editing the code hides any error that is showing.
            active.state = active.state.copy(code = value, isInputError = false, serverError = null)
            active.state
        }
        onStateChanged(state)
    }

    fun submit() {
        val request = synchronized(lock) {
            val active = session ?: return
            // Stops a second request while one is still in flight.
            if (active.state.isSubmitting) {
                return
            }

            // For example, " AB12 " is sent as "AB12". Input of only spaces becomes empty, which
            // marks an error with no message and sends nothing.
            val normalizedCode = active.state.code.trim()
            if (normalizedCode.isEmpty()) {
                active.state = active.state.copy(
                    isSubmitting = false,
                    isInputError = true,
                    serverError = null
                )
                onStateChanged(active.state)
                return
            }

            active.state = active.state.copy(
                code = normalizedCode,
                isSubmitting = true,
                isInputError = false,
                serverError = null
            )
            onStateChanged(active.state)
            RequestData(
                sessionId = active.state.sessionId,
                token = active.token,
                code = normalizedCode
            )
        }

        // The request is sent outside the lock. Its callback may run on another thread and takes
        // the lock again.
        submitRequest(
            request.sessionId,
            request.token,
            request.code,
            object : InvitationCodeSubmissionCallback {
                override fun onSuccess() {
                    // Ignore results that belong to a session which has since been replaced
                    val continuation = synchronized(lock) {
                        session
                            ?.takeIf { it.state.sessionId == request.sessionId }
                            ?.continuation
                    } ?: return
                    // Resuming does not end the session. It stays active until complete is called
                    // with this id.
                    continuation.resume(request.sessionId)
                }

                override fun onFailure(code: Int, message: String?) {
                    val state = synchronized(lock) {
                        val active = session ?: return
                        if (active.state.sessionId != request.sessionId) {
                            return
                        }
                        // Clearing isSubmitting lets the user submit again.
                        active.state = active.state.copy(
                            isSubmitting = false,
                            serverError = message
                        )
                        active.state
                    }
                    onStateChanged(state)
                }
            }
        )
    }

    // Returns false and changes nothing when sessionId is no longer the active session.
    fun replaceContinuation(sessionId: Long, continuation: InvitationCodeContinuation): Boolean {
        synchronized(lock) {
            val active = session?.takeIf { it.state.sessionId == sessionId } ?: return false
            active.continuation = continuation
            return true
        }
    }

    // Keeps the entered code but sets the session back to an editable state with the new trigger
    // code and message.
    fun onReverifyRequired(sessionId: Long, triggerCode: Int, entryMessage: String?) {
        val state = synchronized(lock) {
            val active = session?.takeIf { it.state.sessionId == sessionId } ?: return
            active.state = active.state.copy(
                triggerCode = triggerCode,
                isSubmitting = false,
                isInputError = false,
                entryMessage = entryMessage,
                serverError = null
            )
            active.state
        }
        onStateChanged(state)
    }

    fun onReverifyFailure(sessionId: Long, message: String) {
        val state = synchronized(lock) {
            val active = session?.takeIf { it.state.sessionId == sessionId } ?: return
            active.state = active.state.copy(
                isSubmitting = false,
                serverError = message
            )
            active.state
        }
        onStateChanged(state)
    }

    // Unlike cancel, this never calls clearPendingLoginState.
    fun complete(sessionId: Long) {
        synchronized(lock) {
            val active = session ?: return
            if (active.state.sessionId != sessionId) {
                return
            }
            session = null
        }
        onStateChanged(null)
    }

    fun cancel() {
        clearPendingSession()
    }

    fun switchAccount() {
        clearPendingSession()
    }

    // Keeps the id sequence running. It notifies even when there was no session and never calls
    // clearPendingLoginState.
    fun reset() {
        synchronized(lock) {
            session = null
        }
        onStateChanged(null)
    }

    // Whether to clear is read under the lock, but clearPendingLoginState runs after the lock is
    // released.
    private fun clearPendingSession() {
        val shouldClearPendingLoginState = synchronized(lock) {
            val active = session ?: return
            session = null
            active.clearPendingLoginStateOnExit
        }
        if (shouldClearPendingLoginState) {
            clearPendingLoginState()
        }
        onStateChanged(null)
    }

    // token and the exit flag stay fixed for the session. continuation and state change only under
    // lock.
    private data class Session(
        val token: String,
        var continuation: InvitationCodeContinuation,
        var state: InvitationCodeUiState,
        val clearPendingLoginStateOnExit: Boolean
    )

    // Values are copied under the lock, so the request uses the state as it was when submit ran.
    private data class RequestData(
        val sessionId: Long,
        val token: String,
        val code: String
    )

    // Guards session and nextSessionId. Its initializer runs during construction, so it is set
    // before any method can use it.
    private val lock = Any()
}
