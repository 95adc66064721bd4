/*
 * Groups one flow's id, lifecycle session and controller into a single object, so they can be
 * found again by id after an Activity is recreated. startOnce() guards the controller so it starts
 * only once per flow.
 */
package com.belletec.sdk.usercenter.nativeui.ui

import com.belletec.sdk.core.usercenter.UserCenterLifecycleSession
import com.belletec.sdk.usercenter.nativeui.controller.NativeUserCenterController
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 单次原生用户中心流程
 *
 * 保存登录生命周期所需的不可变 flow 对象，使 Activity 重建后仍可继续同一流程。
 *
 * @property id 流程唯一 ID
 * @property session 登录生命周期会话
 * @property controller 原生用户中心控制器
 */
internal class NativeUserCenterFlow(
    val id: String,
    val session: UserCenterLifecycleSession,
    val controller: NativeUserCenterController,
) {
    private val started = AtomicBoolean(false)

    /**
     * 启动控制器且只允许同一流程执行一次
     */
    fun startOnce() {
        // compareAndSet lets only the first caller start the controller, even when several
        // recreated hosts or threads call startOnce.
        if (started.compareAndSet(false, true)) {
            controller.start()
        }
    }
}
