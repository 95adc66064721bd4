/*
 * Holds one registered login UI launcher and a weakly held host Activity, and forwards open
 * requests to that launcher. A wrapper module calls register before open; until then, or after
 * unregister, open returns false and has no side effects. Before forwarding a request that is not
 * for the invitation code entry, open ends any invitation code flow that is still running by
 * switching account. The remembered Activity can be read only once, because
 * consumeRememberedHostActivity clears it on every read.
 */
package com.belletec.sdk.core.login.ui

import android.app.Activity
import com.belletec.sdk.core.callback.ILoginCallback
import com.belletec.sdk.core.login.LoginOpenMode
import com.belletec.sdk.core.login.invitation.InvitationCodeFlowManager
import java.lang.ref.WeakReference

/**
 * 登录 UI 路由管理
 *
 * 负责：
 * 1. 维护登录 UI 入口的注册状态
 * 2. 区分账号密码、手机号验证码和邀请码三种打开模式
 * 3. 打开非邀请码入口时，若邀请码流程仍在进行，先切换账号
 */
object LoginUiRouteManager {

    /** 登录页打开模式的参数键名。 */
    const val KEY_LOGIN_OPEN_MODE = "com.belletec.sdk.login.OPEN_MODE"

    /**
     * 登录 UI 注册到宿主的启动入口。
     *
     * 核心模块只维护注册状态并转发启动请求。
     */
    private var launcher: ILoginUiLauncher? = null
    /** 最近一次记录的宿主 Activity，弱引用持有。 */
    private var rememberedHostActivity: WeakReference<Activity>? = null

    /**
     * 注册登录 UI 启动入口。
     *
     * @param loginUiLauncher 包装模块提供的登录 UI 启动实现。
     */
    fun register(loginUiLauncher: ILoginUiLauncher) {
        // A later registration replaces the earlier launcher, because only one is kept.
        launcher = loginUiLauncher
    }

    /** 清理登录 UI 启动入口和记录的宿主 Activity。 */
    fun unregister() {
        launcher = null
        // The Activity is cleared here as well, so a stale host cannot be consumed after the UI
        // module is gone.
        rememberedHostActivity = null
    }

    /**
     * 记录最近一次有效的宿主 Activity。
     *
     * @param activity 当前宿主前台 Activity。
     */
    fun rememberHostActivity(activity: Activity) {
        // A weak reference keeps the manager from holding a destroyed Activity alive, and only the
        // latest call is kept.
        rememberedHostActivity = WeakReference(activity)
    }

    /**
     * 取出最近一次记录的宿主 Activity。
     *
     * @return 仍然存活的宿主 Activity；不存在或正在结束时返回 null。
     */
    fun consumeRememberedHostActivity(): Activity? {
        val remembered = rememberedHostActivity?.get()
        // The reference is cleared before the check, so a second call returns null even when the
        // first call returned an Activity.
        rememberedHostActivity = null
        // A garbage-collected Activity and a finishing Activity both give null.
        return remembered?.takeIf { activity -> !activity.isFinishing }
    }

    /**
     * 判断当前是否已注册登录 UI 启动入口。
     *
     * @return 已注册返回 true，否则返回 false。
     */
    fun isRegistered(): Boolean {
        return launcher != null
    }

    /**
     * 触发登录 UI 启动，核心层只把请求转交给已注册的启动入口。
     *
     * @param request 登录 UI 启动请求，包含宿主、参数、回调、模式等上下文。
     * @return 未注册启动入口时返回 false，否则返回启动入口的结果。
     */
    fun open(request: Request): Boolean {
        // This check comes first, so with no launcher the invitation flow is left untouched.
        val activeLauncher = launcher ?: return false

        // 打开账号密码/手机号验证码入口时，若邀请码流程仍在进行，需要先切换账号。
        if (request.mode != Mode.INVITATION_CODE && InvitationCodeFlowManager.currentState() != null) {
            InvitationCodeFlowManager.switchAccount()
        }

        // The launcher's own result is returned unchanged.
        return activeLauncher.open(request)
    }

    /** 登录 UI 可承载的入口模式。 */
    enum class Mode {
        /** 账号密码登录入口。 */
        ACCOUNT_PASSWORD,
        /** 手机号验证码登录入口。 */
        PHONE_CODE,
        /** 邀请码登录入口。 */
        INVITATION_CODE
    }

    /**
     * 打开登录 UI 的请求信息。
     *
     * @property activity 当前宿主 Activity。
     * @property params 登录参数。
     * @property callback 登录回调，包装层结束时需要把结果回传给调用方。
     * @property mode 本次打开哪一种登录入口。
     * @property finishPhoneAuthPageBeforeOpen 是否先关闭当前手机号授权页，再打开目标登录入口。
     * @property skipPhoneAuth 是否跳过手机号授权。
     * @property openMode 外部显式指定的登录页打开模式，可为 null。
     */
    data class Request(
        val activity: Activity,
        val params: HashMap<String, Any>,
        val callback: ILoginCallback,
        val mode: Mode,
        val finishPhoneAuthPageBeforeOpen: Boolean,
        val skipPhoneAuth: Boolean = false,
        val openMode: LoginOpenMode? = null
    )

}
