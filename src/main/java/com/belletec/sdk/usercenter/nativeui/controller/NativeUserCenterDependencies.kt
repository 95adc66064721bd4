/*
 * Defines the host capabilities that the native user center controller relies on. These are login
 * state, a session key, profile refresh, identity-change reporting, a clock, localized strings and
 * account actions. Every member has a default body, so implementers override only what they
 * support. NONE overrides nothing. createDefault reads its strings once from the application
 * context and forwards the remaining calls to the SDK's account and user center managers.
 */
package com.belletec.sdk.usercenter.nativeui.controller

import android.content.Context
import com.belletec.sdk.core.model.login.UserProfile
import com.belletec.sdk.core.manager.login.AccountManager
import com.belletec.sdk.core.usercenter.UserCenterAccountActionManager
import com.belletec.sdk.core.usercenter.UserCenterIdentityEventCoordinator
import com.belletec.sdk.core.usercenter.UserCenterJSBridgeManager
import com.belletec.sdk.core.usercenter.observer.UserCenterObservable
import com.belletec.sdk.usercenter.R

/**
 * Host capabilities the native UI controller depends on. Production wiring lives in [createDefault];
 * [NONE] keeps every member at its default, where the unsupported ones throw [UnsupportedOperationException].
 */
internal interface NativeUserCenterDependencies {
    /** Whether a session exists. */
    val isLoggedIn: Boolean
        get() = true

    /** Current session key, or null when logged out. */
    fun sessionKey(): String? = null

    /** Refreshes the user profile. */
    fun refreshProfile(onSuccess: (UserProfile) -> Unit, onFailure: (Int, String) -> Unit): Unit = unsupported()

    /** Reports an identity change for [profile]. */
    fun notifyIdentityChanged(profile: UserProfile, onCompleted: () -> Unit): Unit = unsupported()

    /** Current wall clock in millis. */
    fun nowMillis(): Long = System.currentTimeMillis()

    /** Message for invalid local form input. */
    fun invalidInputMessage(): String = "Invalid input"

    /** Phrase the user must type to confirm deregistration. */
    fun deregisterConfirmationPhrase(): String = unsupported()

    /** Switches to another account; [onFailure] receives an error message. */
    fun switchToOtherAccount(close: () -> Unit, onFailure: (String) -> Unit): Unit = unsupported()

    /** Deregisters the current account; [onFailure] receives an error message. */
    fun deregisterCurrentAccount(close: () -> Unit, onFailure: (String) -> Unit): Unit = unsupported()

    /**
     * The Nothing return type lets each default body type-check as Unit or String while always
     * throwing.
     */
    private fun unsupported(): Nothing = throw UnsupportedOperationException()

    companion object {
        // Because NONE overrides nothing, it reports logged in, returns a null session key, uses
        // the system clock and the fallback message, and throws on every other call.
        val NONE: NativeUserCenterDependencies = object : NativeUserCenterDependencies {}

        fun createDefault(context: Context): NativeUserCenterDependencies {
            // Using the application context keeps the returned object from holding a reference to
            // a caller's activity.
            val appContext = context.applicationContext
            // Both strings are resolved once, so this instance keeps the values from the locale
            // active at creation.
            val deregisterConfirmationPhrase =
                appContext.getString(R.string.user_center_native_deregister_confirmation_phrase)
            val invalidInputMessage = appContext.getString(R.string.user_center_native_invalid_input)
            return object : NativeUserCenterDependencies {
                // Each dependencies instance owns one coordinator. Its first argument always
                // yields true, and identity changes are forwarded to
                // UserCenterObservable.notifyOnIdentityChanged.
                private val identityCoordinator = UserCenterIdentityEventCoordinator(
                    { true },
                    UserCenterObservable::notifyOnIdentityChanged,
                )

                // This getter queries AccountManager on every read, so the value reflects the
                // current login state, not the state at creation.
                override val isLoggedIn: Boolean
                    get() = AccountManager.isLogin()

                // This yields null when logged out or when the user id is blank. For example, a
                // logged-in user whose id is "  " gets null.
                override fun sessionKey(): String? =
                    if (AccountManager.isLogin()) AccountManager.userId.takeIf { it.isNotBlank() } else null

                override fun invalidInputMessage(): String = invalidInputMessage

                override fun deregisterConfirmationPhrase(): String = deregisterConfirmationPhrase

                // Both callbacks are handed to UserCenterJSBridgeManager unchanged, so that
                // manager decides which callback runs and on which thread.
                override fun refreshProfile(onSuccess: (UserProfile) -> Unit, onFailure: (Int, String) -> Unit) {
                    UserCenterJSBridgeManager.updateUserProfileWithProfile(onSuccess, onFailure)
                }

                override fun notifyIdentityChanged(profile: UserProfile, onCompleted: () -> Unit) {
                    identityCoordinator.completeIdentityChange(profile, onCompleted)
                }

                // The controller's close and onFailure callbacks go straight to
                // UserCenterAccountActionManager, which decides when each runs.
                override fun switchToOtherAccount(close: () -> Unit, onFailure: (String) -> Unit) {
                    UserCenterAccountActionManager.switchToOtherAccount(close, onFailure)
                }

                override fun deregisterCurrentAccount(close: () -> Unit, onFailure: (String) -> Unit) {
                    UserCenterAccountActionManager.deregisterCurrentAccount(close, onFailure)
                }
            }
        }
    }
}
