/*
 * Opens the user center for a host activity, either through a mainland native launcher or through
 * an H5 page shown in an activity or a dialog. Calls that take a nativeOnly flag pick a route from
 * that flag and the mainland check, and use the H5 overloads when the route is H5. The H5 path
 * builds a query link, registers a lifecycle session and marks that session failed if launching is
 * rejected or throws. Overloads without a lifecycle use a shared object that forwards open and
 * close events to UserCenterObservable.
 */
package com.belletec.sdk.usercenter

import android.app.Activity
import com.belletec.sdk.core.config.ServiceApiConfig
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.usercenter.IFunnyUserCenter
import com.belletec.sdk.core.usercenter.INativeModeFunnyUserCenter
import com.belletec.sdk.core.usercenter.INativeModeResultAwareFunnyUserCenter
import com.belletec.sdk.core.usercenter.IResultAwareFunnyUserCenter
import com.belletec.sdk.core.usercenter.UserCenterLaunchLifecycle
import com.belletec.sdk.core.usercenter.UserCenterLifecycleSessionRegistry
import com.belletec.sdk.core.usercenter.UserCenterOpenMode
import com.belletec.sdk.core.usercenter.UserCenterOpenModeSelector
import com.belletec.sdk.core.usercenter.observer.UserCenterObservable
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.usercenter.nativeui.MainlandNativeUserCenterLauncher

/**
 * Handles division of implementations to IFunnyUserCenter interface
 */
class FunnyUserCenterImpl : IFunnyUserCenter, IResultAwareFunnyUserCenter,
    INativeModeFunnyUserCenter, INativeModeResultAwareFunnyUserCenter {

    /**
     * Reading and writing openMode go straight to UserCenterOpenModeSelector, so no copy is held
     * here and every instance sees the same mode.
     */
    companion object {
        private const val TAG = "FunnyUserCenterImpl"

        /**
         * Mode used to show the user center, backed by UserCenterOpenModeSelector
         */
        @JvmStatic
        var openMode : UserCenterOpenMode
            get() = UserCenterOpenModeSelector.openMode
            set(value) { UserCenterOpenModeSelector.openMode = value }
    }

    /**
     * The log reads the mode back from the selector, so it shows what the selector stored.
     */
    override fun customOpenMode(mode: UserCenterOpenMode) {
        Companion.openMode = mode
        Logger.logDebug("$TAG=>customOpenMode - openMode:${Companion.openMode}")
    }

    override fun openUserCenter(activity: Activity, openMode: UserCenterOpenMode) {
        openUserCenter(activity, openMode, LegacyLaunchLifecycle)
    }

    /**
     * This variant returns nothing, and both of its routes report through LegacyLaunchLifecycle.
     */
    override fun openUserCenter(
        activity: Activity,
        openMode: UserCenterOpenMode,
        nativeOnly: Boolean
    ) {
        when (
            resolveUserCenterImplementationRoute(
                nativeOnly = nativeOnly,
                isMainland = GlobalManager.isMainLand()
            )
        ) {
            UserCenterImplementationRoute.MAINLAND_NATIVE ->
                MainlandNativeUserCenterLauncher.open(
                    activity,
                    UserCenterOpenModeSelector.resolve(openMode),
                    LegacyLaunchLifecycle
                )
            // With nativeOnly true, reaching H5 means the resolver did not pick native, so the
            // fallback is logged; with nativeOnly false, H5 is the normal path.
            UserCenterImplementationRoute.H5 -> {
                if (nativeOnly) {
                    Logger.logInfo("$TAG=>native unavailable, fallback to H5")
                }
                // The two-argument overload supplies LegacyLaunchLifecycle to the H5 launcher.
                openUserCenter(activity, openMode)
            }
        }
    }

    /**
     * This routes the same way as the overload above, but passes the caller's lifecycle to
     * whichever launcher runs and returns its result.
     */
    override fun openUserCenter(
        activity: Activity,
        openMode: UserCenterOpenMode,
        nativeOnly: Boolean,
        lifecycle: UserCenterLaunchLifecycle
    ): Boolean =
        when (
            resolveUserCenterImplementationRoute(
                nativeOnly = nativeOnly,
                isMainland = GlobalManager.isMainLand()
            )
        ) {
            UserCenterImplementationRoute.MAINLAND_NATIVE ->
                MainlandNativeUserCenterLauncher.open(
                    activity,
                    UserCenterOpenModeSelector.resolve(openMode),
                    lifecycle
                )
            UserCenterImplementationRoute.H5 -> {
                if (nativeOnly) {
                    Logger.logInfo("$TAG=>native unavailable, fallback to H5")
                }
                openUserCenter(activity, openMode, lifecycle)
            }
        }

    override fun openUserCenter(
        activity: Activity,
        openMode: UserCenterOpenMode,
        lifecycle: UserCenterLaunchLifecycle
    ): Boolean {
        Logger.logDebug("$TAG=>openUserCenter - start, openMode:$openMode")
        val link = buildLink(activity)
        // The session is created before launching so that failOpen can report to the lifecycle on
        // every failure path.
        val session = UserCenterLifecycleSessionRegistry.create(lifecycle)
        return try {
            // Only the result of UserCenterOpenModeSelector.resolve decides between activity and
            // dialog, not the raw argument.
            val launched = when (UserCenterOpenModeSelector.resolve(openMode)) {
                UserCenterOpenMode.ACTIVITY -> {
                    UserCenterActivity.start(activity, link, session.id)
                }

                // Showing the dialog yields no result, so this branch counts as launched unless
                // show throws.
                UserCenterOpenMode.DIALOG -> {
                    UserCenterDialog.show(activity, link, session)
                    true
                }
            }
            // A false return from UserCenterActivity.start reaches the lifecycle here, without any
            // exception.
            if (!launched) {
                session.failOpen("user center launch rejected")
            }
            launched
        } catch (throwable: Exception) {
            Logger.logError("$TAG=>openUserCenter - failed: ${throwable::class.java.simpleName}")
            session.failOpen("user center launch exception")
            false
        }
    }

    /**
     * isMainland is true for a mainland user and false otherwise, and language and channel are
     * appended as returned.
     */
    private fun buildLink(activity: Activity): String =
        "${ServiceApiConfig.getUserCenterUrl()}?isMainland=${
            GlobalManager.isMainLand().toString().lowercase()
        }&language=${LangUtil.getCurLang(activity)}&channel=${GlobalManager.getChannel()}"
            .also { Logger.logDebug("$TAG=>openUserCenter - link:$it") }

    /**
     * The overloads that take no lifecycle use this object, which passes opens and closes to
     * UserCenterObservable observers.
     */
    private object LegacyLaunchLifecycle : UserCenterLaunchLifecycle {
        override fun onOpened() {
            UserCenterObservable.notifyOpen()
        }

        override fun onClosed() {
            UserCenterObservable.notifyClose()
        }

        /**
         * A failed open is only logged, so observers receive neither an open nor a close event for
         * it.
         */
        override fun onOpenFailed(reason: String) {
            Logger.logWarn("$TAG=>openUserCenter - $reason")
        }
    }
}
