/*
 * Stand-in for the Aliyun number-auth SDK's token result (not served by any registry): the "code"
 * of a result JSON, read with org.json.
 */
package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRet {
    private final String code;

    private TokenRet(String code) {
        this.code = code;
    }

    public static TokenRet fromJson(String json) throws JSONException {
        return new TokenRet(new JSONObject(json).getString("code"));
    }

    public String getCode() {
        return code;
    }
}
