/*
 * Stand-in for Douyin's OpenSDK OkHttp adapter (com.bytedance.sdk.open.*, served by no Maven
 * registry): the network service the app hands the SDK. The stand-in reaches no Douyin server, so
 * it has nothing to do.
 */
package com.bytedance.sdk.open.aweme.adapter.okhttp;

public final class OpenNetworkOkHttpServiceImpl {
}
