/*
 * Callbacks AD fires on load success, close with reward flag, failure.
 */
package com.belletec.tencentad;

public interface IADListener {
    void onSuccess();
    void onClose(boolean hasReward);
    void onFailed(String error);
}
