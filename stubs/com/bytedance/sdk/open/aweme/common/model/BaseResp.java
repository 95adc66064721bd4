/*
 * Stand-in for Douyin's OpenSDK (com.bytedance.sdk.open.*, served by no Maven registry): the base
 * of the answers the Douyin app hands back. See DouYinOpenApi for how the stand-in works.
 */
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseResp {
    /** 0 when the user agreed; ERROR_CANCEL when the user backed out; anything else is a failure. */
    public static final int ERROR_OK = 0;
    public static final int ERROR_CANCEL = -2;

    public int errorCode;
    public String errorMsg;

    /** What kind of request this answers. */
    public abstract int getType();

    public boolean isSuccess() {
        return errorCode == ERROR_OK;
    }

    public boolean isCancel() {
        return errorCode == ERROR_CANCEL;
    }
}
