/*
 * Stand-in for Douyin's OpenSDK (com.bytedance.sdk.open.*, served by no Maven registry): the
 * OpenApi, which here also plays the Douyin app the request goes to.
 *
 * How it works: authorize() does what the Douyin app does with an authorize request. The user
 * signed in to the Douyin app is set with signInDouyinUser(code), where the code is the one
 * Douyin's server would give the app for that user: the backend stand-in issues it
 * (BackendStandIn.douyinAuthorize(openId)) and later exchanges it in login_by_douyin. The user's
 * choice on Douyin's authorize page is played with userAuthorizes(true or false). The answer is
 * then handed back as Douyin does, by starting the app's callback activity (the request's
 * callerLocalEntry, in the app's package) with an intent that handleIntent reads:
 * - the user authorizes and is signed in: success (error code 0) with the code, the request's
 *   state and its scope as the granted permissions; the code is handed out once, as Douyin's
 *   server gives a new code for each authorization;
 * - the user backs out: BaseResp.ERROR_CANCEL;
 * - nobody is signed in to Douyin: ERROR_NOT_SIGNED_IN.
 * The web authorization Douyin offers when its app is missing (webAuthType) is not played. Each
 * request and answer is written to the app's log service.
 */
package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.init.DouYinOpenSDKConfig;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;

public final class DouYinOpenApi {
    /** Error code of the answer when nobody is signed in to the Douyin app. */
    public static final int ERROR_NOT_SIGNED_IN = -1;

    private static final String TAG = "DouYinOpenApi";
    private static final String EXTRA_TYPE = "douyin_standin.type";
    private static final String EXTRA_ERROR_CODE = "douyin_standin.error_code";
    private static final String EXTRA_ERROR_MSG = "douyin_standin.error_msg";
    private static final String EXTRA_AUTH_CODE = "douyin_standin.auth_code";
    private static final String EXTRA_STATE = "douyin_standin.state";
    private static final String EXTRA_GRANTED = "douyin_standin.granted_permissions";

    /** The Douyin app's state: the signed-in user's code (null: nobody) and the user's choice. */
    private static String signedInCode;
    private static boolean authorizes = true;

    private final Activity activity;
    private final DouYinOpenSDKConfig sdkConfig;
    private final DouYinOpenConfig openConfig;

    public DouYinOpenApi(Activity activity, DouYinOpenSDKConfig sdkConfig, DouYinOpenConfig openConfig) {
        this.activity = activity;
        this.sdkConfig = sdkConfig;
        this.openConfig = openConfig;
    }

    /**
     * Stand-in only: signs a user in to the Douyin app; {@code authCode} is the code Douyin's
     * server gives for that user (BackendStandIn.douyinAuthorize), null signs the user out.
     */
    public static void signInDouyinUser(String authCode) {
        signedInCode = authCode;
    }

    /**
     * Stand-in only, kept minimal: plays the user's choice on Douyin's authorize page for the
     * requests that follow, true to authorize, false to back out.
     */
    public static void userAuthorizes(boolean authorize) {
        authorizes = authorize;
    }

    /** Hands the request to the Douyin app, which answers through the callback activity. */
    public boolean authorize(Authorization.Request request) {
        sdkConfig.logService.i(TAG, "authorize " + sdkConfig.hostInfoService.getAppName() + " "
            + sdkConfig.hostInfoService.getVersionName() + " (client key " + openConfig.clientKey + "), scope "
            + request.scope + ", state " + request.state);
        Intent answer = new Intent();
        answer.setComponent(new ComponentName(activity.getPackageName(), request.callerLocalEntry));
        answer.putExtra(EXTRA_TYPE, Authorization.TYPE_AUTHORIZATION);
        answer.putExtra(EXTRA_STATE, request.state);
        if (!authorizes) {
            answer.putExtra(EXTRA_ERROR_CODE, BaseResp.ERROR_CANCEL);
            answer.putExtra(EXTRA_ERROR_MSG, "the user cancelled");
        } else if (signedInCode == null) {
            answer.putExtra(EXTRA_ERROR_CODE, ERROR_NOT_SIGNED_IN);
            answer.putExtra(EXTRA_ERROR_MSG, "nobody is signed in to Douyin");
        } else {
            answer.putExtra(EXTRA_ERROR_CODE, BaseResp.ERROR_OK);
            answer.putExtra(EXTRA_AUTH_CODE, signedInCode);
            answer.putExtra(EXTRA_GRANTED, request.scope);
            signedInCode = null;
        }
        sdkConfig.logService.i(TAG, "answer " + answer.getIntExtra(EXTRA_ERROR_CODE, 0) + " to " + request.callerLocalEntry);
        activity.startActivity(answer);
        return true;
    }

    /** Reads the Douyin app's answer from the intent that started the callback activity. */
    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != Authorization.TYPE_AUTHORIZATION) {
            sdkConfig.logService.e(TAG, "no Douyin answer in " + intent);
            handler.onErrorIntent(intent);
            return false;
        }
        Authorization.Response response = new Authorization.Response();
        response.errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, ERROR_NOT_SIGNED_IN);
        response.errorMsg = intent.getStringExtra(EXTRA_ERROR_MSG);
        response.authCode = intent.getStringExtra(EXTRA_AUTH_CODE);
        response.state = intent.getStringExtra(EXTRA_STATE);
        response.grantedPermissions = intent.getStringExtra(EXTRA_GRANTED);
        if (!response.isSuccess()) sdkConfig.logService.w(TAG, "authorize ended: " + response.errorCode + " " + response.errorMsg);
        handler.onResp(response);
        return true;
    }
}
