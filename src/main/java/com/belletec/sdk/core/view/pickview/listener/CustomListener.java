/*
 * Callback that lets callers customize a picker's inflated layout view.
 */
package com.belletec.sdk.core.view.pickview.listener;

import android.view.View;

/**
 * 自定义回调
 *
 */
public interface CustomListener {
    void customLayout(View v);
}
