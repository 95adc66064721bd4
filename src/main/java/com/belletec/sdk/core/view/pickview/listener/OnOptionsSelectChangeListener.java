/*
 * Receives the three option wheel indices whenever the selection changes.
 */
package com.belletec.sdk.core.view.pickview.listener;

/**
 * 滑动后选中结果的回调
 *
 */
public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int option2, int options3);
}
