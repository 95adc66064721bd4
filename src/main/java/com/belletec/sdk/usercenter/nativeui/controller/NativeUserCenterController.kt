/*
 * Runs a native user-center flow for a mainland account as a state machine. It keeps one immutable
 * UI state, pushes each new state to a state observer, and sends one-shot effects such as opening
 * a browser or closing to an effect observer. UI calls such as opening screens, back, the primary
 * action, sending a code and input edits move between screens. Repository and dependency calls
 * report back through callbacks that carry a generation number, so only the latest request's reply
 * is applied. A separate foreground check refreshes the account in place when the app returns to
 * the foreground. The expected order is attach, then start; dispose ends everything.
 */
package com.belletec.sdk.usercenter.nativeui.controller

import com.belletec.sdk.core.model.login.UserProfile
import com.belletec.sdk.usercenter.nativeui.data.MainlandUserCenterDataSource
import com.belletec.sdk.usercenter.nativeui.data.NativeUserCenterError
import com.belletec.sdk.usercenter.nativeui.data.RepositoryResult
import com.belletec.sdk.usercenter.nativeui.model.MainlandAccountInfo
import com.belletec.sdk.usercenter.nativeui.model.MainlandAccountStatus

/**
 * Every method and callback reads and writes plain fields without locking, so calls and repository
 * callbacks are expected on one thread.
 */
internal class NativeUserCenterController(
    private val repository: MainlandUserCenterDataSource,
    private val dependencies: NativeUserCenterDependencies,
) {
    /**
     * Both observers are null while detached; state changes still happen and are replayed by the
     * next attach.
     */
    private var stateObserver: ((NativeUserCenterUiState) -> Unit)? = null
    private var effectObserver: ((NativeUserCenterEffect) -> Unit)? = null
    /**
     * Screens are replaced by building a new state, which drops message, submitting and notice
     * flags unless they are copied over.
     */
    private var state = NativeUserCenterUiState()
    private var disposed = false
    /**
     * Once set, closeRequested stays set, and loadAccount, foreground checks and back all stop.
     */
    private var closeRequested = false
    /**
     * Keeps Close from being emitted more than once, even across several attach calls.
     */
    private var closeDelivered = false
    /**
     * Raised by every new request, by every invalidation and by every accepted callback, so any
     * older generation held by a callback no longer matches.
     */
    private var requestGeneration = 0L
    /**
     * Set while a switch-account or deregister-logout call is pending; it blocks back, close and
     * foreground checks until that call fails.
     */
    private var terminalActionStarted = false
    /**
     * True when the new phone was accepted but the profile refresh failed; back and the primary
     * action then retry the refresh instead of leaving or resubmitting the code.
     */
    private var retryProfileRefresh = false
    /**
     * Covers the span from submitting the new-phone code until the account reload starts; back on
     * the Phone screen is ignored during it.
     */
    private var phoneChangeInFlight = false
    private var accountLoadInFlight = false
    /**
     * Records a foreground return that arrived while a load or check was running, so it runs once
     * that finishes.
     */
    private var pendingForegroundCheck = false
    private var foregroundCheckInFlight = false
    /**
     * Counts foreground checks on their own, so user-driven invalidations do not cancel a
     * background check.
     */
    private var foregroundCheckGeneration = 0L

    /**
     * Replays the current state at once, then any close that was requested while no effect
     * observer was attached.
     */
    fun attach(
        stateObserver: (NativeUserCenterUiState) -> Unit,
        effectObserver: (NativeUserCenterEffect) -> Unit,
    ) {
        if (disposed) return
        this.stateObserver = stateObserver
        this.effectObserver = effectObserver
        stateObserver(state)
        deliverPendingClose()
    }

    /**
     * Only drops the observers; pending callbacks keep updating state.
     */
    fun detach() {
        stateObserver = null
        effectObserver = null
    }

    fun start() {
        loadAccount()
    }

    /**
     * Only an Error screen with canRetry set reloads; NOT_LOGGED_IN and auth-expired errors are
     * built with canRetry false.
     */
    fun retry() {
        val error = state.screen as? NativeUserCenterScreen.Error ?: return
        if (error.canRetry) loadAccount()
    }

    /**
     * A visible deletion notice is dismissed first. On the Phone screen, a pending profile retry
     * turns back into that retry, because the server already holds the new number.
     */
    fun back() {
        if (disposed || closeRequested || terminalActionStarted ||
            state.screen is NativeUserCenterScreen.Deleting
        ) return
        if (state.deletionUnavailable) {
            dismissDeletionNotice()
            return
        }
        val current = state.screen
        if (current is NativeUserCenterScreen.Phone) {
            if (phoneChangeInFlight) return
            if (retryProfileRefresh) {
                refreshProfileAfterPhoneChange(current)
                return
            }
        }
        // Leaving the screen retires the current generation, so a reply still in flight for it is
        // dropped.
        invalidateRequests()
        retryProfileRefresh = false
        when (current) {
            is NativeUserCenterScreen.Home,
            is NativeUserCenterScreen.Error,
            NativeUserCenterScreen.Loading,
            -> close()

            is NativeUserCenterScreen.RealName -> restoreHome(current.account)
            is NativeUserCenterScreen.Phone -> restoreHome(current.account)
            is NativeUserCenterScreen.SwitchConfirm -> restoreHome(current.account)
            is NativeUserCenterScreen.Deregister -> loadAccount()
            is NativeUserCenterScreen.Deleting -> Unit
        }
    }

    private fun restoreHome(account: MainlandAccountInfo) {
        updateState(NativeUserCenterUiState(NativeUserCenterScreen.Home(account)))
    }

    fun openRealName() {
        val account = homeAccount() ?: return
        invalidateRequests()
        updateState(NativeUserCenterUiState(NativeUserCenterScreen.RealName(account)))
    }

    fun openPhone() {
        val account = homeAccount() ?: return
        invalidateRequests()
        retryProfileRefresh = false
        phoneChangeInFlight = false
        // With no phone on file there is no old number to verify, so the flow starts at entering
        // the new number.
        val step = if (account.phone.isBlank()) PhoneStep.NEW_PHONE else PhoneStep.OLD_CODE
        updateState(
            NativeUserCenterUiState(
                NativeUserCenterScreen.Phone(step = step, input = PhoneInputState(), account = account),
            ),
        )
    }

    /**
     * A null prepared URL shows the deletion-unavailable notice. Without an effect observer
     * nothing happens. Otherwise isSubmitting stays true until the launched or failed callback,
     * which also blocks homeAccount and the primary action.
     */
    fun openDeregister() {
        val account = homeAccount() ?: return
        val url = prepareOfficialDeletionUrl(account.officialDeletionUrl)
        if (url == null) {
            updateState(state.copy(deletionUnavailable = true))
            return
        }
        val effect = effectObserver ?: return
        updateState(state.copy(isSubmitting = true))
        effect(NativeUserCenterEffect.OpenDeletionBrowser(url))
    }

    fun dismissDeletionNotice() {
        if (disposed || !state.deletionUnavailable) return
        updateState(state.copy(deletionUnavailable = false))
    }

    /**
     * Only clears the flag raised by openDeregister; a repeated launch report does nothing.
     */
    fun onDeletionBrowserLaunched() {
        if (disposed || closeRequested) return
        if (!state.isSubmitting) return
        updateState(state.copy(isSubmitting = false))
    }

    /**
     * Clears submitting and shows the deletion notice in one state change.
     */
    fun onDeletionBrowserOpenFailed() {
        if (disposed || closeRequested) return
        updateState(state.copy(isSubmitting = false, deletionUnavailable = true))
    }

    /**
     * While an account load or another check runs, the request is only recorded and runs later
     * through runPendingForegroundCheck or the end of the current check.
     */
    fun onReturnedToForeground() {
        if (disposed || closeRequested || terminalActionStarted) return
        if (state.screen is NativeUserCenterScreen.Deleting) return
        if (accountLoadInFlight || foregroundCheckInFlight) pendingForegroundCheck = true
        else requestForegroundCheck()
    }

    /**
     * Hides the current notice before checking again.
     */
    fun retryForegroundCheck() {
        if (disposed || closeRequested || terminalActionStarted) return
        if (state.screen is NativeUserCenterScreen.Deleting) return
        if (state.foregroundNotice != null) updateState(state.copy(foregroundNotice = null))
        if (accountLoadInFlight || foregroundCheckInFlight) pendingForegroundCheck = true
        else requestForegroundCheck()
    }

    /**
     * Only editable on the NEW_PHONE step. Non-digits are stripped and the result is cut to 11
     * digits, e.g. "138 0013-80001234" becomes "13800138000". State is assigned without calling
     * the observer, so the change only appears with the next updateState.
     */
    fun updatePhoneInput(value: String) {
        val phone = state.screen as? NativeUserCenterScreen.Phone ?: return
        if (phone.step != PhoneStep.NEW_PHONE) return
        val digits = value.filter { it.isDigit() }.take(PHONE_LENGTH)
        if (digits == phone.input.phone) return
        state = state.copy(screen = phone.copy(input = phone.input.copy(phone = digits)))
    }

    /**
     * Accepted on any Phone step, stripped to digits and cut to 6, and likewise stored without
     * notifying the observer.
     */
    fun updateCodeInput(value: String) {
        val phone = state.screen as? NativeUserCenterScreen.Phone ?: return
        val code = value.filter { it.isDigit() }.take(CODE_LENGTH)
        if (code == phone.input.code) return
        state = state.copy(screen = phone.copy(input = phone.input.copy(code = code)))
    }

    fun openSwitchConfirm() {
        val account = homeAccount() ?: return
        invalidateRequests()
        updateState(NativeUserCenterUiState(NativeUserCenterScreen.SwitchConfirm(account)))
    }

    /**
     * Also clears any message shown on the screen.
     */
    fun updateAgreementChecked(checked: Boolean) {
        val screen = state.screen as? NativeUserCenterScreen.Deregister ?: return
        updateState(
            state.copy(
                screen = screen.copy(input = screen.input.copy(agreementChecked = checked)),
                inlineError = "",
            ),
        )
    }

    /**
     * Ignored while a request is submitting, which prevents double submission; only Phone,
     * Deleting and SwitchConfirm have a primary action.
     */
    fun primaryAction(input: String) {
        if (disposed || state.isSubmitting) return
        when (val current = state.screen) {
            is NativeUserCenterScreen.Phone -> handlePhonePrimary(current, input)
            is NativeUserCenterScreen.Deleting -> confirmDeletingLogout(current)
            is NativeUserCenterScreen.SwitchConfirm -> confirmSwitchOther(current)
            else -> Unit
        }
    }

    fun sendCode() {
        if (disposed || state.isSubmitting) return
        val current = state.screen as? NativeUserCenterScreen.Phone ?: return
        sendPhoneCode(current)
    }

    /**
     * A blank agreement URL shows the invalid-input message instead of emitting an effect.
     */
    fun openAgreement() {
        val current = state.screen as? NativeUserCenterScreen.Deregister ?: return
        if (current.agreementUrl.isBlank()) {
            showInlineInputError()
        } else {
            effectObserver?.invoke(NativeUserCenterEffect.OpenAgreement(current.agreementUrl))
        }
    }

    /**
     * Refused while a terminal action runs or while on the Deleting screen. A visible deletion
     * notice is dismissed instead of closing.
     */
    fun close() {
        if (disposed || terminalActionStarted ||
            state.screen is NativeUserCenterScreen.Deleting
        ) return
        if (state.deletionUnavailable) {
            dismissDeletionNotice()
            return
        }
        emitClose()
    }

    /**
     * Raises both generation counters, so every outstanding request and check fails its check;
     * consume also rejects everything once disposed.
     */
    fun dispose() {
        disposed = true
        invalidateRequests()
        foregroundCheckGeneration += 1
        foregroundCheckInFlight = false
        pendingForegroundCheck = false
        detach()
    }

    /**
     * The generation is taken before the login check, so even the logged-out path retires older
     * replies.
     */
    private fun loadAccount() {
        if (disposed || closeRequested) return
        val generation = nextGeneration()
        if (!dependencies.isLoggedIn) {
            updateState(
                NativeUserCenterUiState(
                    NativeUserCenterScreen.Error(
                        "",
                        canRetry = false,
                        kind = NativeUserCenterErrorKind.NOT_LOGGED_IN,
                    ),
                ),
            )
            return
        }
        // Marks the load as running, so foreground returns are deferred until it ends.
        accountLoadInFlight = true
        updateState(NativeUserCenterUiState(NativeUserCenterScreen.Loading))
        repository.loadAccount { result ->
            accountLoadInFlight = false
            // The in-flight flag is cleared even for a stale reply, and any deferred foreground
            // check still gets its chance.
            if (!consume(generation)) return@loadAccount runPendingForegroundCheck()
            val screen = when (result) {
                is RepositoryResult.Success -> when (result.value.status) {
                    MainlandAccountStatus.NORMAL -> NativeUserCenterScreen.Home(result.value)
                    MainlandAccountStatus.DELETING -> NativeUserCenterScreen.Deleting(result.value)
                    // An unknown status becomes a retryable error with an empty message.
                    MainlandAccountStatus.UNKNOWN -> NativeUserCenterScreen.Error("", true)
                }

                // 401 and 31008 mean the session is no longer valid; -2100 is a network failure.
                is RepositoryResult.Failure -> NativeUserCenterScreen.Error(
                    result.error.message,
                    result.error.code != 401 && result.error.code != 31008,
                    when (result.error.code) {
                        -2100 -> NativeUserCenterErrorKind.NETWORK
                        401, 31008 -> NativeUserCenterErrorKind.AUTH_EXPIRED
                        else -> NativeUserCenterErrorKind.GENERAL
                    },
                )
            }
            updateState(NativeUserCenterUiState(screen))
            // A foreground return that arrived during the load runs only after the fresh screen is
            // applied.
            runPendingForegroundCheck()
        }
    }

    private fun runPendingForegroundCheck() {
        // Skips when nothing is pending, the controller is closing or gone, or a check is already
        // running.
        if (!pendingForegroundCheck || disposed || closeRequested ||
            foregroundCheckInFlight
        ) return
        pendingForegroundCheck = false
        requestForegroundCheck()
    }

    /**
     * The logged-out case returns after clearing the pending flag, so no check runs and none stays
     * queued. The session key is captured here so a reply can be matched to the session that asked
     * for it.
     */
    private fun requestForegroundCheck() {
        if (disposed || closeRequested || terminalActionStarted) return
        if (state.screen is NativeUserCenterScreen.Deleting) return
        pendingForegroundCheck = false
        if (!dependencies.isLoggedIn) return
        val session = dependencies.sessionKey()
        // Each check gets a new number, so a reply from an older check is ignored.
        val generation = ++foregroundCheckGeneration
        foregroundCheckInFlight = true
        repository.loadAccount { result ->
            if (generation != foregroundCheckGeneration) return@loadAccount
            foregroundCheckInFlight = false
            if (disposed || closeRequested || terminalActionStarted) return@loadAccount
            if (state.screen is NativeUserCenterScreen.Deleting) return@loadAccount
            // Ignore the result if the user logged out or switched sessions meanwhile.
            if (!dependencies.isLoggedIn || dependencies.sessionKey() != session) {
                return@loadAccount
            }
            applyForegroundResult(result)
            // Starts another check when a foreground return arrived while this one ran.
            if (pendingForegroundCheck && !disposed) requestForegroundCheck()
        }
    }

    /**
     * Only auth expiry and a deleting status replace the screen; other failures and an unknown
     * status become a notice over the current screen.
     */
    private fun applyForegroundResult(
        result: RepositoryResult<MainlandAccountInfo>,
    ) {
        when (result) {
            is RepositoryResult.Success -> when (result.value.status) {
                MainlandAccountStatus.NORMAL -> mergeForegroundAccount(result.value)
                MainlandAccountStatus.DELETING -> enterForegroundDeleting(result.value)
                MainlandAccountStatus.UNKNOWN -> showForegroundNotice("")
            }

            is RepositoryResult.Failure -> when (result.error.code) {
                401, 31008 -> enterForegroundAuthExpired()
                else -> showForegroundNotice(result.error.message)
            }
        }
    }

    /**
     * Swaps in the fresh account but keeps the current screen and its input. An Error screen
     * recovers to Home. Loading is left for the load reply to replace, and Deleting is never
     * touched.
     */
    private fun mergeForegroundAccount(account: MainlandAccountInfo) {
        when (val current = state.screen) {
            is NativeUserCenterScreen.Home ->
                updateState(state.copy(screen = current.copy(account = account)))

            is NativeUserCenterScreen.RealName ->
                updateState(state.copy(screen = current.copy(account = account)))

            is NativeUserCenterScreen.Phone ->
                updateState(state.copy(screen = current.copy(account = account)))

            is NativeUserCenterScreen.SwitchConfirm ->
                updateState(state.copy(screen = current.copy(account = account)))

            is NativeUserCenterScreen.Deregister ->
                updateState(state.copy(screen = current.copy(account = account)))

            is NativeUserCenterScreen.Error ->
                updateState(NativeUserCenterUiState(NativeUserCenterScreen.Home(account)))

            NativeUserCenterScreen.Loading,
            is NativeUserCenterScreen.Deleting,
            -> Unit
        }
    }

    /**
     * A deleting status ends all flows: user requests, foreground checks and phone-change flags
     * are reset before the Deleting screen is shown.
     */
    private fun enterForegroundDeleting(account: MainlandAccountInfo) {
        invalidateRequests()
        foregroundCheckGeneration += 1
        foregroundCheckInFlight = false
        pendingForegroundCheck = false
        phoneChangeInFlight = false
        retryProfileRefresh = false
        updateState(NativeUserCenterUiState(NativeUserCenterScreen.Deleting(account)))
    }

    /**
     * Resets the same state as entering Deleting, then shows a non-retryable auth-expired error.
     */
    private fun enterForegroundAuthExpired() {
        invalidateRequests()
        foregroundCheckGeneration += 1
        foregroundCheckInFlight = false
        pendingForegroundCheck = false
        phoneChangeInFlight = false
        retryProfileRefresh = false
        updateState(
            NativeUserCenterUiState(
                NativeUserCenterScreen.Error(
                    "",
                    canRetry = false,
                    kind = NativeUserCenterErrorKind.AUTH_EXPIRED,
                ),
            ),
        )
    }

    /**
     * Keeps screen and input and only adds the notice.
     */
    private fun showForegroundNotice(message: String) {
        updateState(state.copy(foregroundNotice = ForegroundCheckNotice(message)))
    }

    /**
     * The phone change runs in three steps. OLD_CODE verifies a code sent to the current number
     * and moves to NEW_PHONE. NEW_PHONE sends a code to the new number and moves to NEW_CODE.
     * NEW_CODE checks that code and then refreshes the profile.
     */
    private fun handlePhonePrimary(screen: NativeUserCenterScreen.Phone, input: String) {
        when (screen.step) {
            PhoneStep.OLD_CODE -> {
                if (!isValidSmsCode(input)) {
                    showInlineInputError()
                    return
                }
                requestPhoneAction(screen) { generation ->
                    repository.checkOldPhoneCode(input) { result ->
                        if (!consume(generation)) return@checkOldPhoneCode
                        when (result) {
                            is RepositoryResult.Success -> updateState(
                                NativeUserCenterUiState(
                                    NativeUserCenterScreen.Phone(
                                        step = PhoneStep.NEW_PHONE,
                                        input = PhoneInputState(),
                                        account = screen.account,
                                    ),
                                ),
                            )

                            is RepositoryResult.Failure -> showRequestFailure(screen, result.error)
                        }
                    }
                }
            }

            PhoneStep.NEW_PHONE -> {
                if (!isValidMainlandPhone(input)) {
                    showInlineInputError()
                    return
                }
                // The typed phone is kept in the submitting screen, so a failure shows it again.
                val inputtedScreen = screen.copy(input = screen.input.copy(phone = input))
                requestPhoneAction(inputtedScreen) { generation ->
                    repository.sendNewPhoneCode(input) { result ->
                        if (!consume(generation)) return@sendNewPhoneCode
                        // On success the code entry starts empty with the 60-second resend
                        // cooldown, e.g. now 1,000 ms gives resend at 61,000 ms.
                        when (result) {
                            is RepositoryResult.Success -> updateState(
                                NativeUserCenterUiState(
                                    NativeUserCenterScreen.Phone(
                                        step = PhoneStep.NEW_CODE,
                                        input = PhoneInputState(
                                            phone = input,
                                            resendAvailableAtMillis = dependencies.nowMillis() + RESEND_MILLIS,
                                        ),
                                        account = screen.account,
                                    ),
                                ),
                            )

                            is RepositoryResult.Failure -> showRequestFailure(
                                inputtedScreen,
                                result.error,
                            )
                        }
                    }
                }
            }

            PhoneStep.NEW_CODE -> {
                // Retries only the refresh, because the code was already accepted.
                if (retryProfileRefresh) {
                    refreshProfileAfterPhoneChange(screen)
                    return
                }
                if (!isValidSmsCode(input)) {
                    showInlineInputError()
                    return
                }
                val inputtedScreen = screen.copy(input = screen.input.copy(code = input))
                // Set before the request, so back is blocked for the whole exchange.
                phoneChangeInFlight = true
                // The new number comes from the stored screen input, not from the primary-action
                // argument, which carries the code here.
                requestPhoneAction(inputtedScreen) { generation ->
                    repository.checkNewPhoneCode(screen.input.phone, input) { result ->
                        if (!consume(generation)) return@checkNewPhoneCode
                        when (result) {
                            is RepositoryResult.Success -> refreshProfileAfterPhoneChange(inputtedScreen)
                            is RepositoryResult.Failure -> {
                                // On failure the flag is cleared, so back works again on the error
                                // screen.
                                phoneChangeInFlight = false
                                showRequestFailure(inputtedScreen, result.error)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Local completed ignores a second callback. Failure clears the terminal flag and rebuilds the
     * screen with the message, which also drops isSubmitting so the user can try again. Success
     * closes.
     */
    private fun confirmDeletingLogout(screen: NativeUserCenterScreen.Deleting) {
        if (terminalActionStarted) return
        terminalActionStarted = true
        updateState(NativeUserCenterUiState(screen, isSubmitting = true))
        var completed = false
        dependencies.deregisterCurrentAccount(
            close = {
                if (completed || disposed) return@deregisterCurrentAccount
                completed = true
                emitClose()
            },
            onFailure = { message ->
                if (completed || disposed) return@deregisterCurrentAccount
                completed = true
                terminalActionStarted = false
                updateState(NativeUserCenterUiState(screen, inlineError = message))
            },
        )
    }

    /**
     * Works the same way as confirmDeletingLogout, but switches to another account.
     */
    private fun confirmSwitchOther(screen: NativeUserCenterScreen.SwitchConfirm) {
        if (terminalActionStarted) return
        terminalActionStarted = true
        updateState(NativeUserCenterUiState(screen, isSubmitting = true))
        var completed = false
        dependencies.switchToOtherAccount(
            close = {
                if (completed || disposed) return@switchToOtherAccount
                completed = true
                emitClose()
            },
            onFailure = { message ->
                if (completed || disposed) return@switchToOtherAccount
                completed = true
                terminalActionStarted = false
                updateState(NativeUserCenterUiState(screen, inlineError = message))
            },
        )
    }

    /**
     * Nothing is sent before the resend time. OLD_CODE sends to the account's phone on file;
     * NEW_CODE re-sends to the stored new number.
     */
    private fun sendPhoneCode(screen: NativeUserCenterScreen.Phone) {
        if (dependencies.nowMillis() < screen.input.resendAvailableAtMillis) return
        when (screen.step) {
            PhoneStep.OLD_CODE -> {
                requestPhoneAction(screen) { generation ->
                    repository.sendOldPhoneCode(screen.account.phone) { result ->
                        if (!consume(generation)) return@sendOldPhoneCode
                        finishCodeSend(screen, result)
                    }
                }
            }

            PhoneStep.NEW_CODE -> {
                // The stored number is checked again before re-sending.
                if (!isValidMainlandPhone(screen.input.phone)) return
                requestPhoneAction(screen) { generation ->
                    repository.sendNewPhoneCode(screen.input.phone) { result ->
                        if (!consume(generation)) return@sendNewPhoneCode
                        finishCodeSend(screen, result)
                    }
                }
            }

            PhoneStep.NEW_PHONE -> Unit
        }
    }

    /**
     * Success restarts the 60-second cooldown on the same step and keeps the typed input.
     */
    private fun finishCodeSend(
        screen: NativeUserCenterScreen.Phone,
        result: RepositoryResult<Unit>,
    ) {
        when (result) {
            is RepositoryResult.Success -> updateState(
                NativeUserCenterUiState(
                    screen.copy(
                        input = screen.input.copy(
                            resendAvailableAtMillis = dependencies.nowMillis() + RESEND_MILLIS,
                        ),
                    ),
                ),
            )

            is RepositoryResult.Failure -> showRequestFailure(screen, result.error)
        }
    }

    /**
     * Takes its own generation, so a later back or screen change discards the reply. Failure sets
     * retryProfileRefresh so the next back or primary action retries.
     */
    private fun refreshProfileAfterPhoneChange(screen: NativeUserCenterScreen.Phone) {
        retryProfileRefresh = false
        phoneChangeInFlight = true
        val generation = nextGeneration()
        updateState(NativeUserCenterUiState(screen, isSubmitting = true))
        dependencies.refreshProfile(
            onSuccess = { profile ->
                if (!consume(generation)) return@refreshProfile
                notifyIdentityChangedThenReload(profile)
            },
            onFailure = { _, message ->
                if (!consume(generation)) return@refreshProfile
                phoneChangeInFlight = false
                retryProfileRefresh = true
                updateState(NativeUserCenterUiState(screen, inlineError = message))
            },
        )
    }

    /**
     * A fresh generation guards the identity notification. When it completes, the account is
     * reloaded through loadAccount, which leaves the Phone screen.
     */
    private fun notifyIdentityChangedThenReload(profile: UserProfile) {
        val generation = nextGeneration()
        dependencies.notifyIdentityChanged(profile) {
            if (!consume(generation)) return@notifyIdentityChanged
            phoneChangeInFlight = false
            loadAccount()
        }
    }

    /**
     * The generation is taken before the submitting state is shown and handed to the request,
     * whose callback must pass it to consume.
     */
    private fun requestPhoneAction(
        screen: NativeUserCenterScreen.Phone,
        request: (Long) -> Unit,
    ) {
        val generation = nextGeneration()
        updateState(NativeUserCenterUiState(screen, isSubmitting = true))
        request(generation)
    }

    /**
     * Retires the current generation so no reply changes state after closing. If no effect
     * observer is attached, Close waits for the next attach.
     */
    private fun emitClose() {
        if (closeRequested) return
        closeRequested = true
        invalidateRequests()
        deliverPendingClose()
    }

    private fun deliverPendingClose() {
        val observer = effectObserver ?: return
        if (closeRequested && !closeDelivered) {
            closeDelivered = true
            observer(NativeUserCenterEffect.Close)
        }
    }

    private fun showRequestFailure(
        screen: NativeUserCenterScreen,
        error: NativeUserCenterError,
    ) {
        updateState(NativeUserCenterUiState(screen = screen, inlineError = error.message))
    }

    private fun showInlineInputError() {
        updateState(state.copy(inlineError = dependencies.invalidInputMessage()))
    }

    /**
     * Home-only actions are allowed only on a Home screen that is idle, with no notice shown and
     * not closing or disposed.
     */
    private fun homeAccount(): MainlandAccountInfo? {
        if (disposed || closeRequested || state.isSubmitting ||
            state.deletionUnavailable
        ) return null
        return (state.screen as? NativeUserCenterScreen.Home)?.account
    }

    private fun nextGeneration(): Long {
        requestGeneration += 1L
        return requestGeneration
    }

    private fun invalidateRequests() {
        requestGeneration += 1L
    }

    // Accepts a callback only if it belongs to the latest request, then retires that generation.
    private fun consume(generation: Long): Boolean {
        // For example, a request holds 5; a back press raises the counter to 6, so its reply is
        // rejected. An accepted reply also raises it, so a second delivery of the same reply
        // fails.
        if (disposed || generation != requestGeneration) return false
        requestGeneration += 1L
        return true
    }

    /**
     * The only place that notifies the state observer; direct assignments elsewhere change state
     * silently.
     */
    private fun updateState(newState: NativeUserCenterUiState) {
        state = newState
        stateObserver?.invoke(state)
    }

    private companion object {
        /**
         * Length of a mainland mobile number, as checked by the input filter.
         */
        const val PHONE_LENGTH = 11
        const val CODE_LENGTH = 6
        /**
         * Resend cooldown after a code is sent, in milliseconds.
         */
        const val RESEND_MILLIS = 60_000L
    }
}
