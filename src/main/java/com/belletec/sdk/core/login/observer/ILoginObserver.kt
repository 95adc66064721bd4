package com.belletec.sdk.core.login.observer

import com.belletec.sdk.core.model.login.LoginResultModel
import com.belletec.sdk.core.model.login.VerifyLimitResult

/**
 * 登录观察者接口
 *
 * 定义登录相关事件的回调方法，用于跨模块的登录事件传递。
 *
 * ## 使用示例
 * ```kotlin
 * object MyLoginObserver : ILoginObserver {
 *     override fun onLoginSuccess(loginResultModel: LoginResultModel) {
 *         // 处理登录成功
 *     }
 *     override fun onLoginVerifySuccess(verifyLimitResult: VerifyLimitResult) {
 *         // 处理登录成功，角色为封禁状态
 *     }
 *
 *     override fun onLoginFailed(code: Int, message: String) {
 *         // 处理登录失败
 *     }
 *
 *     override fun onLoginStarted() {
 *         // 登录开始回调
 *     }
 *
 *     override fun onLoginCancelled() {
 *         // 登录取消回调
 *     }
 *
 *     override fun onLogout() {
 *         // 注销回调
 *     }
 * }
 * ```
 */
interface ILoginObserver {

    /**
     * 登录开始
     *
     * 当开始执行登录流程时触发，供外部执行登录前准备。
     */
    fun onLoginStarted()

    /**
     * 登录成功
     *
     * 当用户成功登录后触发。
     *
     * @param loginResultModel 登录结果模型，包含用户信息
     */
    fun onLoginSuccess(loginResultModel: LoginResultModel)

    /**
     * 登录成功，角色为封禁状态
     *
     * 用户账号正常但角色为封禁状态时调用，允许切换角色
     *
     * @param verifyLimitResult 登录成功封禁角色数据模型
     */
    fun onLoginVerifySuccess(verifyLimitResult: VerifyLimitResult)

    /**
     * 登录失败
     *
     * 当登录过程中发生错误时触发。
     *
     * @param code 错误码
     * @param message 错误消息
     */
    fun onLoginFailed(code: Int, message: String)

    /**
     * 登录取消
     *
     * 当用户主动取消登录或登录流程被中断时触发。
     */
    fun onLoginCancelled()

    /**
     * 注销
     */
    fun onLogout()
}
