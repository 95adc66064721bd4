/*
 * Stand-in for the Aliyun number-auth SDK's auth-page click callback (not served by any registry):
 * the click's code, the page's context and a JSON string of details.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface UIClickListener {
    void onClick(String code, Context context, String json);
}
