/*
 * Stand-in for Douyin's OpenSDK (com.bytedance.sdk.open.*, served by no Maven registry): the
 * authorize request and the Douyin app's answer to it. See DouYinOpenApi for how the stand-in
 * works.
 */
package com.bytedance.sdk.open.aweme.authorize.model;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public final class Authorization {
    /** The type of an authorize answer. */
    public static final int TYPE_AUTHORIZATION = 2;

    private Authorization() {
    }

    public static final class Request extends BaseReq {
        /** Comma-separated permissions asked for. */
        public String scope;
        /** Handed back unchanged in the answer. */
        public String state;
        /** Class name of the app's activity that receives the answer. */
        public String callerLocalEntry;
        /** How the web page would authorize when the Douyin app is missing (not played here). */
        public String webAuthType;
    }

    public static final class Response extends BaseResp {
        /** The code Douyin's server issued for the user; the app's server exchanges it. */
        public String authCode;
        public String state;
        /** Comma-separated permissions the user granted. */
        public String grantedPermissions;

        @Override
        public int getType() {
            return TYPE_AUTHORIZATION;
        }
    }
}
