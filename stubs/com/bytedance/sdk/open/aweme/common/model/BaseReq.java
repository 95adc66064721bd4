/*
 * Stand-in for Douyin's OpenSDK (com.bytedance.sdk.open.*, served by no Maven registry): the base
 * of the requests handed to the Douyin app. See DouYinOpenApi for how the stand-in works.
 */
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseReq {
}
