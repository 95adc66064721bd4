/*
 * Receives the three chosen option indices plus the triggering view.
 */
package com.belletec.sdk.core.view.pickview.listener;

import android.view.View;

/**
 * 选择结果的回调
 *
 */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int option2, int options3, View v);
}
