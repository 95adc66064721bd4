/*
 * Receives the Douyin open SDK's callback: onCreate hands the launching intent to the open API,
 * which calls back into onReq, onResp or onErrorIntent on this same activity. An authorization
 * response (type 2) is reported to DouyinAuthManager as success, cancel or failure, and the
 * activity then finishes. Every other response type, and a bad intent, also end in finish, while
 * onReq does nothing.
 */
package com.belletec.sdk.douyin.douyinapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi
import com.belletec.sdk.base.utils.Logger
import com.belletec.sdk.douyin.DouyinAuthManager

import org.json.JSONObject

/**
 *  抖音授权回调入口
 */
class DouYinEntryActivity : Activity(), IApiEventHandler {

    /**
     * Created on first use, which is the handleIntent call in onCreate, so the factory receives
     * this activity as its context.
     */
    private val api: DouYinOpenApi by lazy { DouYinOpenApiFactory.create(this) }

    companion object {
        private const val TAG = "DouYinEntryActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Parses the SDK result out of the intent and dispatches it to this handler's callbacks.
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        Logger.logInfo("${TAG}=>onResp - resp.type: ${resp.type}")
        // Only type 2 is handled; other types just close the activity.
        when (resp.type) {
            // 授权回调
            2 -> {
                // From here on the branch treats resp as an authorization response, reading
                // authCode, state and granted permissions from it.
                resp as Authorization.Response
                Logger.logInfo("${TAG}=>onResp -response.authCode empty: ${resp.authCode.isNullOrEmpty()}")
                Logger.logInfo("${TAG}=>onResp -response.errorCode: ${resp.errorCode}，response.errorMsg: ${resp.errorMsg}，response.state:${resp.state}")
                // Success needs both the flag and a non-empty code, so a successful response
                // without a code falls through to the cancel or fail checks.
                if (resp.isSuccess && !resp.authCode.isNullOrEmpty()) {

                    // 授权成功
                    val authJson = try {
                        JSONObject().apply {
                            put("authCode", resp.authCode)
                            put("state", resp.state)
                            put("errorCode", resp.errorCode)
                            put("errorMsg", resp.errorMsg)
                            put("type", resp.type)
                            put("isCancel", resp.isCancel)
                            put("isSuccess", resp.isSuccess)
                            put("grantedPermissions", resp.grantedPermissions)
                        }.toString()
                    } catch (e: Exception) {
                        // If building the JSON throws, the payload becomes an empty string but
                        // success is still reported with the auth code.
                        Logger.logError(e.toString(), TAG)
                        ""
                    }

                    DouyinAuthManager.handleAuthSuccess("", resp.authCode, authJson)

                } else if (resp.isCancel) {
                    // 授权取消
                    DouyinAuthManager.handleAuthCancel()
                } else {
                    // 授权失败
                    DouyinAuthManager.handleAuthFail("错误码：${resp.errorCode}: ${resp.errorMsg}")
                }
                // Runs after each of the three outcomes, so the activity does not stay open after
                // the result is handed on.
                finish()
            }
            else -> finish()
        }
    }

    override fun onErrorIntent(intent: Intent?) {
        // The failure message includes the intent's string form, which is "null" when no intent
        // was given.
        DouyinAuthManager.handleAuthFail("intent 出错啦，$intent")
        finish()
    }
}
