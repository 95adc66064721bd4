/*
 * Contract for showing and cancelling toasts, working out display time from text, and building
 * toast objects from parameters.
 */
package com.belletec.sdk.core.toast.config;

import com.belletec.sdk.core.toast.ToastParams;

public interface IToastStrategy {
    void showToast(ToastParams params);

    void cancelToast();

    int computeShowDuration(CharSequence text);

    IToast createToast(ToastParams params);
}
