/*
 * Stand-in for Douyin's OpenSDK (com.bytedance.sdk.open.*, served by no Maven registry): where the
 * SDK writes its log, handed to it by the app. The stand-in logs each request and answer through
 * it. See DouYinOpenApi for how the stand-in works.
 */
package com.bytedance.sdk.open.aweme.core;

public interface OpenLogService {
    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);
}
