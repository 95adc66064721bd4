/*
 * Stand-in for Douyin's OpenSDK (com.bytedance.sdk.open.*, served by no Maven registry): the host
 * app's details, which the app hands the SDK. The stand-in names the app by them when it asks the
 * user to authorize. See DouYinOpenApi for how the stand-in works.
 */
package com.bytedance.sdk.open.aweme.core;

import android.util.SparseArray;

public interface OpenHostInfoService {
    String getDeviceId();

    String getInstallId();

    String getChannel();

    String getAppId();

    String getAppName();

    String getUpdateVersionCode();

    String getVersionCode();

    String getVersionName();

    SparseArray<String> extraInfo();
}
