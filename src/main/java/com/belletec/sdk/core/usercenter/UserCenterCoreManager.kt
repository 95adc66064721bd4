/*
 * Keeps the one registered user-center module and sends every open request to it through the
 * richest interface that module implements. `init` passes the activity to `moduleInitReflection`
 * with the `UserCenter` entry, and `register` stores the module that later calls use. The plain
 * and native overloads only log when nothing is registered. The lifecycle-aware overloads report
 * any failure to the lifecycle and return false instead of throwing. The mutable module reference
 * is the only state shared across calls.
 */
package com.belletec.sdk.core.usercenter

import android.app.Activity
import com.belletec.sdk.core.common.ModuleReflectInfo
import com.belletec.sdk.core.common.moduleInitReflection
import com.belletec.sdk.core.utils.Logger

object UserCenterCoreManager {
    private const val TAG = "UserCenterCoreManager"

    /**
     * Stays null until `register` runs; a later `register` call replaces the earlier module.
     */
    private var mFunnyUserCenter: IFunnyUserCenter? = null

    fun init(activity: Activity) {
        moduleInitReflection(activity, ModuleReflectInfo.UserCenter)
    }

    fun register(funnyUserCenter: IFunnyUserCenter) {
        Logger.logInfo("$TAG=>register - funnyUserCenter:${funnyUserCenter.javaClass.name}")
        mFunnyUserCenter = funnyUserCenter
    }

    fun isRegistered(): Boolean {
        return mFunnyUserCenter != null
    }

    fun openUserCenter(activity: Activity, openMode: UserCenterOpenMode = UserCenterOpenMode.DIALOG) {
        Logger.logInfo("$TAG=>openUserCenter -openUserCenter - start, openMode:$openMode")
        // When nothing is registered this only logs, and the safe call below then does nothing.
        if (mFunnyUserCenter == null) {
            Logger.logInfo("$TAG=>openUserCenter - 个人中心模块未注册，打开个人中心页面失败")
        }
        mFunnyUserCenter?.openUserCenter(activity, openMode)
    }

    /**
     * Passes nativeOnly to the registered module when it supports native mode;
     * otherwise falls back to openUserCenter(activity, openMode).
     */
    fun openUserCenter(activity: Activity, openMode: UserCenterOpenMode, nativeOnly: Boolean) {
        Logger.logInfo("$TAG=>openUserCenter - native mode start, openMode:$openMode, nativeOnly:$nativeOnly")
        // The property is read once into a local, so the null check and the type check below act
        // on the same module even if `register` runs in between.
        val funnyUserCenter = mFunnyUserCenter
        if (funnyUserCenter == null) {
            Logger.logInfo("$TAG=>openUserCenter - 个人中心模块未注册，打开个人中心页面失败")
            return
        }
        if (funnyUserCenter is INativeModeFunnyUserCenter) {
            funnyUserCenter.openUserCenter(activity, openMode, nativeOnly)
        } else {
            funnyUserCenter.openUserCenter(activity, openMode)
        }
    }

    fun openUserCenter(
        activity: Activity,
        openMode: UserCenterOpenMode,
        lifecycle: UserCenterLaunchLifecycle
    ): Boolean {
        return openUserCenter(
            activity = activity,
            openMode = openMode,
            nativeOnly = false,
            lifecycle = lifecycle
        )
    }

    fun openUserCenter(
        activity: Activity,
        openMode: UserCenterOpenMode,
        nativeOnly: Boolean,
        lifecycle: UserCenterLaunchLifecycle
    ): Boolean {
        Logger.logInfo("$TAG=>openUserCenter - result-aware start, openMode:$openMode, nativeOnly:$nativeOnly")
        // A registered module that does not implement `IResultAwareFunnyUserCenter` is treated as
        // unavailable, so the lifecycle gets `onOpenFailed` and the caller gets false.
        val funnyUserCenter = mFunnyUserCenter as? IResultAwareFunnyUserCenter
        if (funnyUserCenter == null) {
            reportOpenFailure(lifecycle, "result-aware module unavailable")
            return false
        }
        val opened = try {
            // The native-mode variant is preferred so that `nativeOnly` reaches the module;
            // otherwise that flag is dropped.
            val nativeFunnyUserCenter = funnyUserCenter as? INativeModeResultAwareFunnyUserCenter
            if (nativeFunnyUserCenter != null) {
                nativeFunnyUserCenter.openUserCenter(activity, openMode, nativeOnly, lifecycle)
            } else {
                funnyUserCenter.openUserCenter(activity, openMode, lifecycle)
            }
        } catch (e: Exception) {
            Logger.logError("$TAG=>openUserCenter - result-aware failed: ${e.javaClass.simpleName}")
            reportOpenFailure(lifecycle, "open request exception")
            return false
        }
        if (!opened) {
            reportOpenFailure(lifecycle, "open request rejected")
        }
        return opened
    }

    /**
     * Exceptions from the listener are logged and swallowed, so reporting a failure never makes
     * `openUserCenter` throw.
     */
    private fun reportOpenFailure(
        lifecycle: UserCenterLaunchLifecycle,
        reason: String
    ) {
        try {
            lifecycle.onOpenFailed(reason)
        } catch (e: Exception) {
            Logger.logError("$TAG=>openUserCenter - failure callback failed: ${e.javaClass.simpleName}")
        }
    }

    /**
     * Clears the registration so `isRegistered` returns false again.
     */
    internal fun resetForTests() {
        mFunnyUserCenter = null
    }
}
