/*
 * Stand-in for Douyin's OpenSDK (com.bytedance.sdk.open.*, served by no Maven registry): the
 * handler DouYinOpenApi.handleIntent reports to. See DouYinOpenApi for how the stand-in works.
 */
package com.bytedance.sdk.open.aweme.common.handler;

import android.content.Intent;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public interface IApiEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);

    /** The intent carried no answer of the Douyin app. */
    void onErrorIntent(Intent intent);
}
