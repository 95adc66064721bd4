/*
 * Collects the settings of a date/time picker and builds its TimePickerView. The listener gets
 * the chosen date when the user confirms.
 */
package com.belletec.sdk.core.view.pickview.builder;

import android.content.Context;

import com.belletec.sdk.core.view.pickview.listener.OnTimeSelectChangeListener;
import com.belletec.sdk.core.view.pickview.listener.OnTimeSelectListener;
import com.belletec.sdk.core.view.pickview.view.TimePickerView;

/**
 * Each setter stores one value and returns this for chaining, and build hands all of them to a new
 * TimePickerView, so every build call makes a separate picker with the same settings.
 */
public class TimePickerBuilder {
    private final Context context;
    private final OnTimeSelectListener timeSelectListener;
    /**
     * Optional and null unless set; TimePickerView checks for null before each call.
     */
    private OnTimeSelectChangeListener timeSelectChangeListener;
    // year, month, day, hour, minute, second
    private boolean[] type = {true, true, true, false, false, false};
    /**
     * False by default, so the picker is added over the activity's content rather than shown in a
     * dialog.
     */
    private boolean isDialog;
    /**
     * WheelView rounds an even count up, so 6 shows 7 rows.
     */
    private int itemVisibleCount = 7;
    /**
     * Each row's height is the font height times this value.
     */
    private float lineSpacingMultiplier = 1.6f;
    private boolean alphaGradient;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.timeSelectListener = listener;
    }

    public TimePickerBuilder setTimeSelectChangeListener(OnTimeSelectChangeListener listener) {
        this.timeSelectChangeListener = listener;
        return this;
    }

    /** Which wheels show: year, month, day, hour, minute, second. */
    public TimePickerBuilder setType(boolean[] type) {
        // The array is kept as given. Entries past its end count as hidden, so an array of three
        // shows only year, month and day.
        this.type = type;
        return this;
    }

    public TimePickerBuilder isDialog(boolean isDialog) {
        this.isDialog = isDialog;
        return this;
    }

    public TimePickerBuilder setItemVisibleCount(int count) {
        this.itemVisibleCount = count;
        return this;
    }

    public TimePickerBuilder setLineSpacingMultiplier(float multiplier) {
        this.lineSpacingMultiplier = multiplier;
        return this;
    }

    public TimePickerBuilder isAlphaGradient(boolean alphaGradient) {
        this.alphaGradient = alphaGradient;
        return this;
    }

    /**
     * Settings changed after this call do not reach the view already built.
     */
    public TimePickerView build() {
        return new TimePickerView(context, timeSelectListener, timeSelectChangeListener, type, isDialog,
                itemVisibleCount, lineSpacingMultiplier, alphaGradient);
    }
}
