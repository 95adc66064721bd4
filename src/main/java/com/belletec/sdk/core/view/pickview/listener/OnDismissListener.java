/*
 * Called on picker dismissal with an untyped object argument.
 */
package com.belletec.sdk.core.view.pickview.listener;

/**
 * 消失监听器
 *
 */
public interface OnDismissListener {
    void onDismiss(Object o);
}
