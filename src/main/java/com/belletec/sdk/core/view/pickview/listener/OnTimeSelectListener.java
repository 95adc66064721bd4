/*
 * Receives the confirmed date and the view that triggered selection.
 */
package com.belletec.sdk.core.view.pickview.listener;

import android.view.View;

import java.util.Date;

/**
 * 时间选择监听器
 *
 */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
