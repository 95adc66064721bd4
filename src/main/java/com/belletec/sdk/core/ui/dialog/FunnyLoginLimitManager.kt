/*
 * Routes the login-limit prompt to one of two presenters using one mutable mode flag. show reads
 * openMode on every call, so a mode change only affects later prompts. By default prompts go
 * through FunnyLoginLimitDialogRecoveryManager, while ACTIVITY passes the same activity, message
 * and listener to FunnyLoginLimitActivity.start.
 */
package com.belletec.sdk.core.ui.dialog

import android.app.Activity
import com.belletec.sdk.core.ui.FunnyLoginLimitDialog
import com.belletec.sdk.core.ui.activity.FunnyLoginLimitActivity

/**
 * 登录拦截页统一展示入口。
 *
 * 根据 [openMode] 选择以全屏 Activity 或 Dialog 方式展示提示页。
 *
 * 统一职责：
 * - 对外提供唯一登录拦截入口
 * - 在 Activity / Dialog 展示方式间切换
 */
object FunnyLoginLimitManager {

    /**
     * 登录拦截展示方式。
     *
     * ACTIVITY:
     *  - 使用 [FunnyLoginLimitActivity] 展示
     *
     * DIALOG:
     *  - 通过 [FunnyLoginLimitDialogRecoveryManager] 以 Dialog 展示
     */
    enum class Mode {
        ACTIVITY,
        DIALOG
    }

    /**
     * 当前登录拦截页展示方式，默认为 Dialog。
     */
    @Volatile
    var openMode: Mode = Mode.DIALOG

    /**
     * 展示登录拦截页。
     *
     * 按当前 [openMode] 选择展示方式。
     *
     * @param activity 当前页面上下文
     * @param msg 提示文案
     * @param listener 点击事件回调
     */
    fun show(
        activity: Activity,
        msg: String,
        listener: FunnyLoginLimitDialog.IOnClickListener
    ) {
        // openMode is @Volatile, so a mode set on another thread is seen by the next call.
        when (openMode) {
            Mode.ACTIVITY -> FunnyLoginLimitActivity.start(activity, msg, listener)
            Mode.DIALOG -> FunnyLoginLimitDialogRecoveryManager.show(activity, msg, listener)
        }
    }
}
