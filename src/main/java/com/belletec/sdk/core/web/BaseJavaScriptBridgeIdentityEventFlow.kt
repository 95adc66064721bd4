/*
 * Connects the two account-binding calls from the H5 page to native profile work and writes one
 * result JSON back to the page for each call. All native work comes in as constructor lambdas, so
 * this class only decides the order: it runs the profile or bind work, then the identity
 * coordinator, then the H5 callback. On success, the H5 reply is sent only from inside the
 * completion of completeIdentityChange. Failures skip the coordinator and reply at once.
 */
package com.belletec.sdk.core.web

import android.app.Activity
import com.belletec.sdk.core.manager.login.ThirdSDKAuthManager
import com.belletec.sdk.core.model.login.UserProfile
import com.belletec.sdk.core.usercenter.UserCenterIdentityEventCoordinator
import org.json.JSONObject

/**
 * 处理 WebView JS 桥中 bind/bindCompleted 涉及的账号来源与回调协调。
 */
internal class BaseJavaScriptBridgeIdentityEventFlow(
    private val isUserCenter: () -> Boolean,
    private val identityCoordinator: UserCenterIdentityEventCoordinator,
    private val notifyBindCompleted: () -> Unit,
    private val updateUserProfileWithProfile: (onSuccess: (UserProfile) -> Unit, onError: (Int, String) -> Unit) -> Unit,
    private val bindProviderAccountWithProfile: (Activity, String, (UserProfile) -> Unit, (Int, String) -> Unit) -> Unit,
    private val notifyBindFinish: (success: Boolean, resultCode: Int, message: String) -> Unit,
    private val parseBindCompletedMethodName: (data: String) -> String = { data ->
        JSONObject(data).optString("callback", "")
    },
    private val buildResult: (result: String, message: String?) -> JSONObject = { result, message ->
        JSONObject().apply {
            // The default result JSON is {"result": result}; an "error" key is added only when
            // message is non-null.
            put("result", result)
            message?.let { put("error", it) }
        }
    }
) {
    fun bindCompleted(data: String, onH5Result: (result: JSONObject, methodName: String, tag: String) -> Unit) {
        // bindCompleted 只负责接收 H5 页面发来的“绑定已完成”信号：
        // 1. 用户中心场景先通知绑定完成；
        // 2. 从 data 中解析 H5 回调方法名，保证后续一定能把结果回传给对应页面；
        // 3. 刷新 userProfile 并 completeIdentityChange，成功/失败结果都回传给 H5，
        //    避免网页永久挂起在“等待结果”状态。
        if (isUserCenter()) {
            notifyBindCompleted()
        }
        // This parse runs before any profile work. The default parser uses optString, so a missing
        // "callback" key gives an empty method name. Data that is not valid JSON makes the
        // JSONObject constructor throw here.
        val targetMethodName = parseBindCompletedMethodName(data)
        updateUserProfileWithProfile(
            { userProfile ->
                identityCoordinator.completeIdentityChange(userProfile) {
                    onH5Result(buildResult("success", null), targetMethodName, "bindCompleted")
                }
            },
            { _, message ->
                onH5Result(buildResult("failure", message), targetMethodName, "bindCompleted")
            }
        )
    }

    fun bind(
        activity: Activity,
        providerName: String,
        methodName: String,
        onH5Result: (result: JSONObject, methodName: String, tag: String) -> Unit
    ) {
        // bind 由原生向对应登录通道拉起绑定入口，成功后完成身份切换再回传结果。
        bindProviderAccountWithProfile(
            activity,
            providerName,
            { userProfile ->
                identityCoordinator.completeIdentityChange(userProfile) {
                    // Unlike bindCompleted, the user center is told only after the identity change
                    // has completed, and it receives the outcome.
                    if (isUserCenter()) {
                        notifyBindFinish(true, 0, "绑定成功")
                    }
                    onH5Result(buildResult("success", null), methodName, "bind")
                }
            },
            { resultCode, message ->
                if (isUserCenter()) {
                    notifyBindFinish(false, resultCode, message)
                }
                // Result code -1001 is reported to H5 as "cancel" and every other code as
                // "failure". For example, (-1001, msg) gives {"result":"cancel","error":msg}.
                val result = if (resultCode == ThirdSDKAuthManager.AuthCode.CANCEL.code) "cancel" else "failure"
                onH5Result(buildResult(result, message), methodName, "bind")
            }
        )
    }
}
