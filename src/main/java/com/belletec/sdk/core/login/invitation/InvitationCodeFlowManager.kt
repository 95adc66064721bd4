/*
 * Runs one app-wide invitation code flow by forwarding UI actions and login events to a single
 * coordinator and relaying its states to at most one observer. The coordinator is built with three
 * hooks: an HTTP submission of the code, a call that clears pending login state through
 * AccountManager, and state publishing. Published states reach the observer only while it is still
 * reachable. Session-scoped calls carry the session id found in the state, and tests start over
 * through resetForTests.
 */
package com.belletec.sdk.core.login.invitation

import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.interfaces.IHttpListener
import com.belletec.sdk.core.login.request.PostInvitationCodeRequest
import com.belletec.sdk.core.manager.login.AccountManager
import com.belletec.sdk.core.model.login.OAuth2Token
import com.belletec.sdk.core.model.login.UserProfile
import com.belletec.sdk.core.network.RequestHttpManager
import com.belletec.sdk.core.utils.Logger
import java.lang.ref.WeakReference

internal object InvitationCodeFlowManager {

    private const val TAG = "InvitationCodeFlow"
    /**
     * Weak, so a UI observer that is never unbound can still be collected; once cleared, publish
     * and notifyUiLoginCompleted do nothing.
     */
    private var observerReference: WeakReference<InvitationCodeFlowObserver>? = null

    /**
     * Replaced only by resetForTests, and every call reads it at call time.
     */
    private var coordinator = createCoordinator()

    fun bind(observer: InvitationCodeFlowObserver) {
        observerReference = WeakReference(observer)
        // Replays the current state, which may be null, so a newly bound screen renders at once
        // without waiting for a change. Binding replaces any earlier observer.
        observer.onInvitationCodeStateChanged(coordinator.currentState())
    }

    fun unbind(observer: InvitationCodeFlowObserver) {
        // The identity check keeps a late unbind from an old screen from dropping an observer that
        // was bound after it.
        if (observerReference?.get() === observer) {
            observerReference = null
        }
    }

    fun hasObserver(): Boolean {
        return observerReference?.get() != null
    }

    fun currentState(): InvitationCodeUiState? {
        return coordinator.currentState()
    }

    fun updateCode(value: String) {
        Logger.logInfo("$TAG=>updateCode - code:$value")
        coordinator.updateCode(value)
    }

    fun submit() {
        // Logs the code from the current state, or an empty string when there is no state.
        Logger.logInfo("$TAG=>submit - code:${coordinator.currentState()?.code.orEmpty()}")
        coordinator.submit()
    }

    fun cancel() {
        Logger.logInfo("$TAG=>cancel - code:${coordinator.currentState()?.code.orEmpty()}")
        coordinator.cancel()
    }

    fun switchAccount() {
        Logger.logInfo("$TAG=>switchAccount - code:${coordinator.currentState()?.code.orEmpty()}")
        coordinator.switchAccount()
    }

    /**
     * Returns the coordinator's initial state. clearPendingLoginStateOnExit defaults to true and
     * is passed through unchanged.
     */
    internal fun begin(
        triggerCode: Int,
        token: String,
        entryMessage: String?,
        continuation: InvitationCodeContinuation,
        clearPendingLoginStateOnExit: Boolean = true
    ): InvitationCodeUiState {
        Logger.logInfo("$TAG=>begin - triggerCode:$triggerCode, entryMessage:$entryMessage")
        return coordinator.begin(
            triggerCode = triggerCode,
            token = token,
            entryMessage = entryMessage,
            continuation = continuation,
            clearPendingLoginStateOnExit = clearPendingLoginStateOnExit
        )
    }

    internal fun replaceContinuation(
        sessionId: Long,
        continuation: InvitationCodeContinuation
    ): Boolean {
        return coordinator.replaceContinuation(sessionId, continuation)
    }

    internal fun onReverifyRequired(
        sessionId: Long,
        triggerCode: Int,
        entryMessage: String?
    ) {
        Logger.logInfo(
            "$TAG=>onReverifyRequired - sessionId:$sessionId, triggerCode:$triggerCode, entryMessage:$entryMessage"
        )
        coordinator.onReverifyRequired(sessionId, triggerCode, entryMessage)
    }

    internal fun onReverifyFailure(sessionId: Long, message: String) {
        Logger.logWarn("$TAG=>onReverifyFailure - sessionId:$sessionId, message:$message")
        coordinator.onReverifyFailure(sessionId, message)
    }

    internal fun complete(sessionId: Long) {
        Logger.logInfo("$TAG=>complete - sessionId:$sessionId")
        coordinator.complete(sessionId)
    }

    internal fun notifyUiLoginCompleted(
        oAuth2Token: OAuth2Token,
        userProfile: UserProfile
    ): Boolean {
        // Returns false when no live observer is bound, telling the caller that the completion was
        // not delivered.
        val observer = observerReference?.get() ?: return false
        observer.onInvitationCodeLoginCompleted(oAuth2Token, userProfile)
        return true
    }

    internal fun resetForTests() {
        // The observer is cleared before the old coordinator is reset, so any state published
        // during the reset reaches no one. The new coordinator is wired the same way.
        observerReference = null
        coordinator.reset()
        coordinator = createCoordinator()
    }

    // Wires the coordinator to the invitation code request, the pending login cleanup and state publishing.
    private fun createCoordinator(): InvitationCodeFlowCoordinator {
        return InvitationCodeFlowCoordinator(
            submitRequest = { sessionId, token, code, callback ->
                Logger.logInfo("$TAG=>request - sessionId:$sessionId, code:$code")
                RequestHttpManager.request(
                    PostInvitationCodeRequest(code, token),
                    object : IHttpListener {
                        override fun onSuccess(code: Int, response: String, headers: HashMap<String, Any>) {
                            // Inside onSuccess, code is the HTTP status parameter, which shadows
                            // the invitation code. The response body is only logged.
                            Logger.logInfo("$TAG=>requestSuccess - sessionId:$sessionId, code:$code, response:$response")
                            callback.onSuccess()
                        }

                        override fun onFailure(serviceError: BaseServiceError, headers: HashMap<String, Any>) {
                            Logger.logWarn(
                                "$TAG=>requestFailure - sessionId:$sessionId, invitationCode:$code, " +
                                    "errorCode:${serviceError.code}, message:${serviceError.message}"
                            )
                            // Forwards the service error code and message. Here code still means
                            // the invitation code, as in the log above.
                            callback.onFailure(serviceError.code, serviceError.message)
                        }
                    }
                )
            },
            clearPendingLoginState = { AccountManager.clearPendingLoginState() },
            onStateChanged = { state -> publish(state) }
        )
    }

    private fun publish(state: InvitationCodeUiState?) {
        val observer = observerReference?.get()
        observer?.onInvitationCodeStateChanged(state)
    }
}
