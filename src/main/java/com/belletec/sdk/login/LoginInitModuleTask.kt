/*
 * Wires the login module into the core at init. LoginImpl is registered as the "default" login
 * delegate, and a UI launcher is registered with LoginUiRouteManager. The launcher resolves each
 * request's open mode and opens either FunnyLoginActivity in a route page mode or a login dialog.
 * Both paths first pick a host activity that is not the route's own activity, not finishing and
 * not an OAuth activity. When none qualifies, they fall back to the route's activity.
 */
package com.belletec.sdk.login

import android.app.Activity
import com.belletec.sdk.core.base.BaseFunnyModule
import com.belletec.sdk.core.base.BaseOAuthActivity
import com.belletec.sdk.core.login.LoginOpenMode
import com.belletec.sdk.core.login.LoginOpenModeSelector
import com.belletec.sdk.core.login.ui.ILoginUiLauncher
import com.belletec.sdk.core.login.ui.LoginUiRouteManager
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.manager.login.LoginCoreManager
import com.belletec.sdk.core.utils.Logger
import com.belletec.sdk.login.activity.FunnyLoginActivity
import com.belletec.sdk.login.ui.LoginDialogRecoveryManager

class LoginInitModuleTask : BaseFunnyModule() {

    private val loginImpl = LoginImpl()

    override fun init(activity: Activity, configJson: HashMap<String, Any>) {
        Logger.logInfo("LoginInitModuleTask=>LoginInitModuleTask - init - configJson:$configJson")
        LoginCoreManager.register("default", loginImpl)
        LoginUiRouteManager.register(object : ILoginUiLauncher {
            override fun open(request: LoginUiRouteManager.Request): Boolean {
                // Both branches return true, so this launcher never declines a request.
                return when (LoginOpenModeSelector.resolve(request.openMode)) {
                    LoginOpenMode.ACTIVITY -> {
                        openActivityRoute(request)
                        true
                    }

                    LoginOpenMode.DIALOG -> {
                        openDialogRoute(request)
                        true
                    }
                }
            }
        })
    }

    private fun openActivityRoute(request: LoginUiRouteManager.Request) {
        val routeActivity = resolveRouteHostActivity(request.activity)
        // An account-password route opened over a phone-auth page that stays open returns to it
        // when its panel is closed.
        FunnyLoginActivity.startForRoute(
            activity = routeActivity,
            params = request.params,
            loginCallback = request.callback,
            initialMode = when (request.mode) {
                // Each route mode maps to a fixed page mode string.
                LoginUiRouteManager.Mode.ACCOUNT_PASSWORD -> "account_password"
                LoginUiRouteManager.Mode.PHONE_CODE -> "phone_code"
                LoginUiRouteManager.Mode.INVITATION_CODE -> "invitation_code"
            },
            returnToPreviousOnClose = request.mode == LoginUiRouteManager.Mode.ACCOUNT_PASSWORD &&
                !request.finishPhoneAuthPageBeforeOpen,
            skipPhoneAuth = request.skipPhoneAuth,
        )
    }

    private fun openDialogRoute(request: LoginUiRouteManager.Request) {
        val routeActivity = resolveRouteHostActivity(request.activity)
        // When the phone-auth page is finished before opening, the dialog waits until the host
        // activity resumes instead of showing now.
        if (request.finishPhoneAuthPageBeforeOpen) {
            LoginDialogRecoveryManager.showWhenActivityResumed(
                activity = routeActivity,
                params = request.params,
                callback = request.callback,
                initialMode = request.mode,
                skipPhoneAuth = request.skipPhoneAuth,
            )
        } else {
            LoginDialogRecoveryManager.show(
                activity = routeActivity,
                params = request.params,
                callback = request.callback,
                initialMode = request.mode,
                skipPhoneAuth = request.skipPhoneAuth,
            )
        }
    }

    // Prefers the remembered host, then the newest stable activity on the stack, then the current activity.
    private fun resolveRouteHostActivity(routeActivity: Activity): Activity {
        val rememberedActivity = LoginUiRouteManager.consumeRememberedHostActivity()
            ?.takeIf { it.isStableDialogHost(routeActivity) }
        if (rememberedActivity != null) {
            return rememberedActivity
        }

        // asReversed walks the stack from its last entry as a view, without copying it.
        // runCatching turns a throwing GlobalManager.activity getter into no candidate. The final
        // fallback returns the route activity itself, even though it always fails the stability
        // test.
        return GlobalManager.activityStack
            .asReversed()
            .firstOrNull { it.isStableDialogHost(routeActivity) }
            ?: runCatching { GlobalManager.activity }
                .getOrNull()
                ?.takeIf { it.isStableDialogHost(routeActivity) }
            ?: routeActivity
    }

    private fun Activity.isStableDialogHost(routeActivity: Activity): Boolean {
        // Excludes the route activity itself, any finishing activity and any OAuth activity.
        return this !== routeActivity && !isFinishing && this !is BaseOAuthActivity
    }

    companion object {
        private const val TAG = "LoginInitModuleTask"
    }
}
