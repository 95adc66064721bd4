/*
 * Tracks activity lifecycles through application-level callbacks and keeps a single suspended
 * snapshot, so an SDK activity that was on screen when the app went to background can be
 * relaunched when the app comes back. register() attaches observers and a lifecycle callback for
 * an activity. On background, resolveSnapshotActivity picks a target, and its intent plus any
 * captured state bundle is stored. On foreground, that snapshot is taken and cleared in one step,
 * and its class is restarted if the activity now in front is not an SDK activity. isSdkActivity
 * decides what counts as SDK, using a package prefix minus the default and custom exclusions, and
 * the public add/remove methods edit the custom exclusions.
 */
package com.belletec.sdk.core.lifecycle

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.belletec.sdk.core.compliance.observer.ComplianceObservable
import com.belletec.sdk.core.impl.BaseLifecycleCallbacks
import com.belletec.sdk.core.interfaces.IApplicationLifecycleObserver
import com.belletec.sdk.core.interfaces.ISdkActivityStateProvider
import com.belletec.sdk.core.interfaces.PhoneAuthRecoveryHost
import com.belletec.sdk.core.login.observer.LoginObservable
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.manager.login.HeartbeatManager
import com.belletec.sdk.core.manager.login.PhoneAuthDelegateManager
import com.belletec.sdk.core.observer.FunnySdkInitObservable
import com.belletec.sdk.core.pay.observer.PayObservable
import com.belletec.sdk.core.privacy.observer.PrivacyObservable
import com.belletec.sdk.core.usercenter.observer.UserCenterObservable
import com.belletec.sdk.core.utils.Logger
import java.util.concurrent.CopyOnWriteArraySet

/**
 * 页面生命周期管理类
 */
object GlobalLifecycleManager {

    /**
     * Holds what is needed to relaunch an activity: its runtime class and a private copy of its
     * intent, which may carry captured state under EXTRA_RESTORED_STATE.
     */
    internal data class SuspendedActivitySnapshot(
        val activityClass: Class<out Activity>,
        val intent: Intent
    )

    /**
     * There is at most one snapshot. onBackground writes it and onForeground takes and clears it,
     * both inside synchronized blocks on this object, so a saved snapshot is restored at most
     * once.
     */
    @Volatile
    internal var suspendedSnapshot: SuspendedActivitySnapshot? = null

    /**
     * Intent extra key under which the state captured from an SDK activity is stored
     * in the suspended snapshot intent.
     */
    private const val EXTRA_RESTORED_STATE = "com.belletec.sdk.extra.RESTORED_STATE"

    /**
     * SDK 内部 Activity 包名前缀。
     * 用于识别哪些 Activity 属于 SDK。
     */
    private const val SDK_PACKAGE_PREFIX = "com.belletec.sdk."

    /**
     * SDK Activity 恢复 (restore) 排除列表。
     *
     * 这些 Activity 为第三方登录/支付/分享等流程中的回调页面。
     *
     * 排除后，[isSdkActivity] 返回 false，后台快照管理也会忽略这些 Activity。
     */
    private val DEFAULT_SDK_ACTIVITY_RESTORE_EXCLUSIONS = setOf(
        // QQ 分享回调 Activity
        "com.belletec.sdk.qq.QQShareCallbackActivity",
        // 抖音回调 Activity
        "com.belletec.sdk.douyin.DouyinCallbackActivity",
        // 快手回调 Activity
        "com.belletec.sdk.kwai.KwaiCallbackActivity",
        // Facebook 回调 Activity
        "com.belletec.sdk.facebook.FacebookCallbackActivity",
        // Google Play 回调 Activity
        "com.belletec.sdk.googleplay.GooglePlayCallbackActivity",
        // 微博回调 Activity
        "com.belletec.sdk.weibo.WeiboCallbackActivity",
        // 微信回调 Activity
        "com.belletec.sdk.wechat.wxapi.WXEntryActivity",
    )

    /**
     * Copy-on-write lets isSdkActivity read the set without locking while add/remove run on other
     * threads; each write copies the set.
     */
    private val customSdkActivityRestoreExclusions = CopyOnWriteArraySet<String>()

    private const val TAG = "GlobalLifecycleManager"

    private var activityLifecycleRegistered = false

    /**
     * Returns true when the activity belongs to the SDK package and is NOT in the
     * restore-exclusion list (default or custom).
     * Restore-excluded activities are treated as "not SDK" so that background-snapshot
     * and state-restore logic ignores them.
     */
    internal fun isSdkActivity(activity: Activity): Boolean {
        // Uses the runtime class name. Example: "com.belletec.sdk.wechat.wxapi.WXEntryActivity" has
        // the prefix but is excluded, so it gives false. "com.belletec.sdkx.Foo" fails the prefix
        // because of the trailing dot, so it also gives false.
        val className = activity.javaClass.name
        return className.startsWith(SDK_PACKAGE_PREFIX) &&
            className !in DEFAULT_SDK_ACTIVITY_RESTORE_EXCLUSIONS &&
            className !in customSdkActivityRestoreExclusions
    }

    /**
     * Picks the activity to snapshot when going to background: the background activity itself if it is
     * an SDK activity, otherwise (only while phone auth is restoring) the topmost live SDK state provider
     * that is a [PhoneAuthRecoveryHost].
     */
    internal fun resolveSnapshotActivity(
        backgroundActivity: Activity,
        activityStack: List<Activity> = GlobalManager.activityStack,
        phoneAuthRestoring: Boolean = PhoneAuthDelegateManager.isRestoringAuthPage()
    ): Activity? {
        // A backgrounded SDK activity is always its own snapshot target, whether or not phone auth
        // is restoring.
        if (isSdkActivity(backgroundActivity)) {
            return backgroundActivity
        }

        // Only the phone-auth restore flow looks past the backgrounded activity to other entries
        // in the stack.
        if (!phoneAuthRestoring) {
            return null
        }

        // asReversed is a view, so the stack is not copied. It is walked from its last element
        // backward. Finishing or destroyed entries, and the backgrounded activity itself, are
        // skipped. Example: with stack [Game, AuthHost, Game2], Game2 backgrounded and restoring
        // true, the result is AuthHost, provided it is an SDK state provider and a
        // PhoneAuthRecoveryHost.
        return activityStack
            .asReversed()
            .asSequence()
            .filter { activity ->
                activity !== backgroundActivity &&
                    isSdkActivity(activity) &&
                    activity is ISdkActivityStateProvider &&
                    !activity.isFinishing &&
                    !activity.isDestroyed
            }
            .firstOrNull { activity -> activity is PhoneAuthRecoveryHost }
    }

    /**
     * Adds an SDK activity class name to the restore-exclusion list.
     * Excluded activities are no longer reported by [isSdkActivity] and are ignored by background snapshots.
     * Blank names are ignored.
     * @param activityClassName  Fully qualified activity class name to exclude.
     */
    @JvmStatic
    fun addSdkActivityRestoreExclusion(activityClassName: String) {
        // Trimming makes " X " and "X" the same entry. Blank input is dropped, and the set ignores
        // duplicates.
        val value = activityClassName.trim()
        if (value.isNotEmpty()) {
            customSdkActivityRestoreExclusions.add(value)
        }
    }

    /**
     * Convenience overload of [addSdkActivityRestoreExclusion] that accepts a [Class] reference.
     */
    @JvmStatic
    fun addSdkActivityRestoreExclusion(activityClass: Class<out Activity>) {
        addSdkActivityRestoreExclusion(activityClass.name)
    }

    /**
     * Removes a previously added SDK activity class name from the exclusion list.
     * After removal the activity is again treated as a normal SDK activity by [isSdkActivity].
     * @param activityClassName  Fully qualified activity class name to remove from the exclusion list.
     */
    @JvmStatic
    fun removeSdkActivityRestoreExclusion(activityClassName: String) {
        // Uses the same trimming as the add method so the stored entry is matched. Default
        // exclusions live in a separate set and cannot be removed here.
        val value = activityClassName.trim()
        if (value.isNotEmpty()) {
            customSdkActivityRestoreExclusions.remove(value)
        }
    }

    /**
     * Convenience overload of [removeSdkActivityRestoreExclusion] that accepts a [Class] reference.
     */
    @JvmStatic
    fun removeSdkActivityRestoreExclusion(activityClass: Class<out Activity>) {
        // Removes by the class's fully qualified name, matching what the Class overload of add
        // stored.
        removeSdkActivityRestoreExclusion(activityClass.name)
    }

    /**
     * Clears only the custom set; the default exclusions stay in effect.
     */
    internal fun resetSdkActivityRestoreExclusionsForTest() {
        customSdkActivityRestoreExclusions.clear()
    }

    /**
     * 页面被创建时进行注册
     */
    fun register(activity: Activity) {
        // Every call creates new observer instances; the lifecycle callback is registered only
        // once. The privacy and pay observers are bound to this activity, while the login,
        // compliance, user-center and init observers are not.
        registerFunnySdkInitObserver(activity)
        registerActivityLifecycle(activity)

        registerPrivacyObserver(activity)
        registerPayObserver(activity)

        registerLoginObserver(activity)
        registerComplianceObserver(activity)
        registerUserCenterObserver(activity)
    }

    /**
     * 注册隐私协议监听
     */
    private fun registerPrivacyObserver(activity: Activity) {
        // The observer keeps a reference to the activity it was created for.
        val impl = PrivacyObserverImpl(activity)
        PrivacyObservable.registerObserver(impl)
    }

    /**
     * 注册支付监听
     */
    private fun registerPayObserver(activity: Activity) {
        val impl = PayObserverImpl(activity)
        PayObservable.registerObserver(impl)
    }


    /**
     * 注册登录监听
     */
    private fun registerLoginObserver(activity: Activity) {
        Logger.logDebug("GlobalLifecycleManager - registerLoginObserver - activity: ${activity.localClassName}")
        // The activity is used only for the log line; the observer itself takes no activity.
        val impl = LoginObserverImpl()
        LoginObservable.registerObserver(impl)
    }

    /**
     * 注册合规监听
     */
    private fun registerComplianceObserver(activity: Activity) {
        Logger.logDebug("GlobalLifecycleManager - registerComplianceObserver - activity: ${activity.localClassName}")
        val impl = ComplianceObserverImpl()
        ComplianceObservable.registerObserver(impl)
    }

    /**
     * 注册用户中心监听
     */
    fun registerUserCenterObserver(activity: Activity) {
        // Registers a new UserCenterObserverImpl each time; the activity is only logged.
        Logger.logDebug("GlobalLifecycleManager - registerLoginObserver - activity: ${activity.localClassName}")
        val impl = UserCenterObserverImpl()
        UserCenterObservable.registerObserver(impl)
    }

    /**
     * 注册FunnySDK初始化监听
     */
    fun registerFunnySdkInitObserver(activity: Activity) {
        Logger.logDebug("GlobalLifecycleManager - registerFunnySDKInitObserver - activity: ${activity.localClassName}")
        // Registers a new FunnySdkInitObserverImpl each time; the activity is only logged.
        val impl = FunnySdkInitObserverImpl()
        FunnySdkInitObservable.registerObserver(impl)
    }

    /**
     * 注册Activity生命周期监听
     */
    private fun registerActivityLifecycle(activity: Activity) {
        synchronized(this) {
            if (activityLifecycleRegistered) return
            activityLifecycleRegistered = true
        }
        // The callback is registered on the whole application, so it receives events for every
        // activity, not only the one passed in.
        activity.application.registerActivityLifecycleCallbacks(
            BaseLifecycleCallbacks(object : IApplicationLifecycleObserver {
                override fun onForeground(activity: Activity, resumed: Boolean) {
                    Logger.logInfo("GlobalLifecycleManager=>ActivityLifecycle - onForeground - activity:${activity.localClassName}")
                    // Recording the activity before the snapshot check keeps the stack current for
                    // any later resolveSnapshotActivity call.
                    GlobalManager.updateActivity(activity)
                    Logger.logDebug("GlobalLifecycleManager=>ActivityLifecycle - onForeground - Activity stack size: ${GlobalManager.activityStackSize}, stack: ${GlobalManager.getActivityStackInfo()}")
                    
                    // 进入前台时开始心跳请求
                    HeartbeatManager.startRequest()

                    // 若存在挂起的 SDK 页面快照且当前页面不是 SDK 页面，则重新拉起该页面。
                    val snapshot = synchronized(this@GlobalLifecycleManager) {
                        // The also-then-null idiom returns the old value and clears the field
                        // inside the same lock, so two foreground events cannot both restore one
                        // snapshot.
                        suspendedSnapshot?.also { suspendedSnapshot = null }
                    }
                    // The snapshot is already cleared at this point. If the activity in front is
                    // itself an SDK activity, the snapshot is discarded rather than kept.
                    if (snapshot != null && !isSdkActivity(activity)) {
                        Logger.logInfo("GlobalLifecycleManager=>onForeground - task reset detected, restoring ${snapshot.activityClass.simpleName}")
                        try {
                            val intent = snapshot.intent
                            // Retargets the copied intent to the snapshot's class, resolved
                            // against the current activity's package.
                            intent.setClassName(activity, snapshot.activityClass.name)
                            // Clears only FLAG_ACTIVITY_NEW_TASK and keeps other flags, so the
                            // relaunched page joins the task of the activity in front. Example:
                            // NEW_TASK|CLEAR_TOP becomes CLEAR_TOP.
                            intent.flags = intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK.inv()
                            // If the start throws, the error is logged and the snapshot is not
                            // retried, because it was already cleared.
                            activity.startActivity(intent)
                        } catch (e: Exception) {
                            Logger.logError("GlobalLifecycleManager=>onForeground - failed to restore ${snapshot.activityClass.simpleName}: ${e.message}")
                        }
                    }
                }

                override fun onBackground(activity: Activity, stopped: Boolean) {
                    Logger.logInfo("GlobalLifecycleManager=>ActivityLifecycle - onBackground - activity:${activity.localClassName}")
                    Logger.logDebug("GlobalLifecycleManager=>ActivityLifecycle - onBackground - Activity stack size: ${GlobalManager.activityStackSize}, stack: ${GlobalManager.getActivityStackInfo()}")

                    // When not stopped, no new snapshot is taken and any existing one is left
                    // untouched.
                    val snapshotActivity = if (stopped) {
                        resolveSnapshotActivity(activity)
                    } else {
                        null
                    }

                    if (snapshotActivity != null) {
                        synchronized(this@GlobalLifecycleManager) {
                            // The copy keeps putExtra from changing the live activity's own
                            // intent.
                            val intentCopy = Intent(snapshotActivity.intent)
                            // Capture runtime state into the snapshot intent.
                            if (snapshotActivity is ISdkActivityStateProvider) {
                                val stateBundle = Bundle()
                                @Suppress("TooGenericExceptionCaught")
                                try {
                                    // If capture throws, the snapshot is still saved, just without
                                    // the state extra.
                                    snapshotActivity.onCaptureState(stateBundle)
                                    intentCopy.putExtra(EXTRA_RESTORED_STATE, stateBundle)
                                    Logger.logDebug("GlobalLifecycleManager=>onBackground - captured state from ${snapshotActivity.localClassName}")
                                } catch (e: Exception) {
                                    Logger.logError("GlobalLifecycleManager=>onBackground - failed to capture state from ${snapshotActivity.localClassName}: ${e.message}")
                                }
                            }
                            // Replaces any earlier snapshot. The class is that of
                            // snapshotActivity, which in phone-auth restore can differ from the
                            // activity that went to background.
                            suspendedSnapshot = SuspendedActivitySnapshot(
                                snapshotActivity.javaClass,
                                intentCopy
                            )
                            Logger.logInfo("GlobalLifecycleManager=>onBackground - saved suspended snapshot: ${snapshotActivity.localClassName}")
                        }
                    }
                }

                override fun onActivityCreate(activity: Activity) {
                    Logger.logInfo("GlobalLifecycleManager=>ActivityLifecycle - onActivityCreate - activity:${activity.localClassName}")
                    // Create and resume both add or update the activity in GlobalManager, so the
                    // stack also reflects pages that resume without a foreground event.
                    GlobalManager.updateActivity(activity)
                    Logger.logDebug("GlobalLifecycleManager=>ActivityLifecycle - onActivityCreate - Activity stack size: ${GlobalManager.activityStackSize}, stack: ${GlobalManager.getActivityStackInfo()}")
                }

                override fun onActivityResume(activity: Activity) {
                    Logger.logInfo("GlobalLifecycleManager=>ActivityLifecycle - onActivityResume - activity:${activity.localClassName}")
                    GlobalManager.updateActivity(activity)
                    Logger.logDebug("GlobalLifecycleManager=>ActivityLifecycle - onActivityResume - Activity stack size: ${GlobalManager.activityStackSize}, stack: ${GlobalManager.getActivityStackInfo()}")
                }

                override fun onActivityDestroy(activity: Activity) {
                    Logger.logInfo("GlobalLifecycleManager=>ActivityLifecycle - onActivityDestroy - activity:${activity.localClassName}")
                    // Removing destroyed activities keeps them out of resolveSnapshotActivity's
                    // stack walk.
                    GlobalManager.removeActivity(activity)
                    Logger.logDebug("GlobalLifecycleManager=>ActivityLifecycle - onActivityDestroy - Activity stack size: ${GlobalManager.activityStackSize}, stack: ${GlobalManager.getActivityStackInfo()}")

                }
            }, 1)
        )
    }
}
