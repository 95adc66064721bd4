/*
 * Stand-in for Douyin's OpenSDK (com.bytedance.sdk.open.*, served by no Maven registry): keeps the
 * settings the app gives and makes the OpenApi. See DouYinOpenApi for how the stand-in works.
 */
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import com.bytedance.sdk.open.aweme.init.DouYinOpenSDKConfig;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public final class DouYinOpenApiFactory {
    private static DouYinOpenSDKConfig sdkConfig;
    private static DouYinOpenConfig openConfig;

    private DouYinOpenApiFactory() {
    }

    public static void initConfig(DouYinOpenSDKConfig config) {
        sdkConfig = config;
    }

    public static void init(DouYinOpenConfig config) {
        openConfig = config;
    }

    public static DouYinOpenApi create(Activity activity) {
        return new DouYinOpenApi(activity, sdkConfig, openConfig);
    }
}
