/*
 * One toast on screen: shown and cancelled by the strategy that created it.
 */
package com.belletec.sdk.core.toast.config;

public interface IToast {
    void show();

    void cancel();
}
