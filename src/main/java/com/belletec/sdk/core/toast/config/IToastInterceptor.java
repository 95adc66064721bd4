/*
 * Single-method hook that is given a toast's parameters and answers yes or no.
 */
package com.belletec.sdk.core.toast.config;

import com.belletec.sdk.core.toast.ToastParams;

public interface IToastInterceptor {
    boolean intercept(ToastParams params);
}
