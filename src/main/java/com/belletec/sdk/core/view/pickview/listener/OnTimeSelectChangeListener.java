/*
 * Receives the newly selected date and the TimePickerView whose selection changed.
 */
package com.belletec.sdk.core.view.pickview.listener;

import com.belletec.sdk.core.view.pickview.view.TimePickerView;

import java.util.Date;

/**
 * 时间选择切换监听器
 *
 */
public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date, TimePickerView timePickerView);
}
