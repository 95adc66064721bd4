/*
 * Stand-in for the Aliyun number-auth SDK's pre-login callback (not served by any registry): the
 * vendor (carrier) on success, the vendor and a message on failure.
 */
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String message);
}
