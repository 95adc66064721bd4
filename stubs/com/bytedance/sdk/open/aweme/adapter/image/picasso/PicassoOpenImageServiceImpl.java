/*
 * Stand-in for Douyin's OpenSDK Picasso adapter (com.bytedance.sdk.open.*, served by no Maven
 * registry): the image service the app hands the SDK. The stand-in shows no web page or images, so
 * it has nothing to do.
 */
package com.bytedance.sdk.open.aweme.adapter.image.picasso;

public final class PicassoOpenImageServiceImpl {
}
