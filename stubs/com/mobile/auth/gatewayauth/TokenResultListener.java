/*
 * Stand-in for the Aliyun number-auth SDK's token callback (com.mobile.auth.gatewayauth, shipped as
 * AARs that no Maven registry serves). Each call carries a JSON result with a "code".
 */
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}
