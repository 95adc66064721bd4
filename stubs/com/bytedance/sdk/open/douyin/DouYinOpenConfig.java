/*
 * Stand-in for Douyin's OpenSDK (com.bytedance.sdk.open.*, served by no Maven registry): the
 * client key the OpenApi works for. See DouYinOpenApi for how the stand-in works.
 */
package com.bytedance.sdk.open.douyin;

public final class DouYinOpenConfig {
    public final String clientKey;

    public DouYinOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
