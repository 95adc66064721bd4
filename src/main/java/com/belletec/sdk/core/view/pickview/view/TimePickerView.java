/*
 * A date/time picker: a top bar with cancel and confirm over one wheel per shown field (year,
 * month, day, hour, minute, second). It shows in a dialog, or else over the activity's content.
 * The day wheel follows the chosen year and month; every change goes to the change listener with
 * the date and this view, and confirm hands the date to the select listener and closes.
 */
package com.belletec.sdk.core.view.pickview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belletec.sdk.core.databinding.IncludePickerviewTopbarBinding;
import com.belletec.sdk.core.databinding.LayoutBasepickerviewBinding;
import com.belletec.sdk.core.databinding.PickerviewTimeBinding;
import com.belletec.sdk.core.view.pickview.listener.OnTimeSelectChangeListener;
import com.belletec.sdk.core.view.pickview.adapter.MonthWheelAdapter;
import com.belletec.sdk.core.view.pickview.listener.OnTimeSelectListener;
import com.belletec.sdk.core.view.wheelview.adapter.WheelAdapter;
import com.belletec.sdk.core.view.wheelview.view.WheelView;
import com.belletec.sdk.resource.R;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    /**
     * Year-wheel index 0 is START_YEAR: setDate subtracts it and value() adds it back, so 2024
     * sits at index 124.
     */
    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    // First and last value of each wheel: year, month, day, hour, minute, second
    private static final int[][] RANGES = {{START_YEAR, END_YEAR}, {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};

    private final Context context;
    private final OnTimeSelectListener timeSelectListener;
    private final OnTimeSelectChangeListener timeSelectChangeListener;
    /**
     * The outer layout. Its root goes into the dialog or the activity content, and its
     * contentContainer holds the time wheels.
     */
    private final LayoutBasepickerviewBinding base;
    /**
     * The wheels are in field order, so index i here matches row i of RANGES and value(i).
     */
    private final WheelView[] wheels;
    /**
     * Null unless isDialog. show, isShowing and dismiss use this to choose between the dialog and
     * the activity's content.
     */
    private Dialog dialog;

    public TimePickerView(Context context, OnTimeSelectListener timeSelectListener,
                          OnTimeSelectChangeListener timeSelectChangeListener, boolean[] type,
                          boolean isDialog, int itemVisibleCount, float lineSpacingMultiplier,
                          boolean alphaGradient) {
        this.context = context;
        this.timeSelectListener = timeSelectListener;
        this.timeSelectChangeListener = timeSelectChangeListener;
        LayoutInflater inflater = LayoutInflater.from(context);
        base = LayoutBasepickerviewBinding.inflate(inflater);
        PickerviewTimeBinding time = PickerviewTimeBinding.inflate(inflater, base.contentContainer, true);
        // The top bar lies inside the inflated time layout and is bound from there so its buttons
        // can get listeners.
        IncludePickerviewTopbarBinding topBar = IncludePickerviewTopbarBinding.bind(
                time.getRoot().findViewById(com.belletec.sdk.core.R.id.rv_topbar));
        topBar.btnCancel.setOnClickListener(v -> dismiss());
        topBar.btnSubmit.setOnClickListener(v -> {
            // The date is read before dismiss, so the listener gets what the wheels show at the
            // moment of confirm.
            if (this.timeSelectListener != null) this.timeSelectListener.onTimeSelect(getTime(), v);
            dismiss();
        });
        // This order must match RANGES, since value() reads each wheel against the row with the
        // same index.
        wheels = new WheelView[]{time.year, time.month, time.day, time.hour, time.min, time.second};
        for (int i = 0; i < wheels.length; i++) {
            WheelView wheel = wheels[i];
            // Months show as the current language's short month names.
            wheel.setAdapter(i == 1 ? new MonthWheelAdapter(1, 12) : new NumberAdapter(RANGES[i][0], RANGES[i][1]));
            wheel.setItemsVisibleCount(itemVisibleCount);
            wheel.setLineSpacingMultiplier(lineSpacingMultiplier);
            wheel.setAlphaGradient(alphaGradient);
            // A hidden wheel still keeps the value setDate gave it. With only the date shown,
            // getTime therefore still carries the hour, minute and second current at construction.
            wheel.setVisibility(i < type.length && type[i] ? View.VISIBLE : View.GONE);
            // Copied into a final local so the listener knows whether this wheel can change the
            // length of the month.
            final boolean yearOrMonth = i < 2;
            wheel.setOnItemSelectedListener(index -> {
                // fitDays runs before the change listener so the date it is given already has a
                // day that fits the month.
                if (yearOrMonth) fitDays();
                if (this.timeSelectChangeListener != null) {
                    this.timeSelectChangeListener.onTimeSelectChanged(getTime(), this);
                }
            });
        }
        // setCurrentItem never calls the item listeners, so this start-up date reaches no
        // listener.
        setDate(Calendar.getInstance());
        if (isDialog) {
            base.getRoot().setBackgroundColor(Color.TRANSPARENT);
            dialog = new Dialog(context, R.style.FunnyDialogActivityTheme);
            dialog.setContentView(base.getRoot());
        }
    }

    public Dialog getDialog() {
        return dialog;
    }

    /** The frame that holds the picker. */
    public ViewGroup getDialogContainerLayout() {
        return base.contentContainer;
    }

    public void setDate(Calendar date) {
        // The year index is the year minus START_YEAR. Calendar.MONTH is already zero-based and
        // matches the month index, while the day is one-based and needs the minus one below.
        wheels[0].setCurrentItem(date.get(Calendar.YEAR) - START_YEAR);
        wheels[1].setCurrentItem(date.get(Calendar.MONTH));
        // Runs after year and month and before the day. The day wheel then already has the month's
        // length, so day 31 (index 30) is not clamped by a shorter wheel left from the previous
        // month.
        fitDays();
        wheels[2].setCurrentItem(date.get(Calendar.DAY_OF_MONTH) - 1);
        wheels[3].setCurrentItem(date.get(Calendar.HOUR_OF_DAY));
        wheels[4].setCurrentItem(date.get(Calendar.MINUTE));
        wheels[5].setCurrentItem(date.get(Calendar.SECOND));
    }

    public Date getTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // clear() zeroes the milliseconds. Day 1 is set first so that the next line can look up
        // the month's real length.
        calendar.set(value(0), value(1) - 1, 1, value(3), value(4), value(5));
        // Caps the day so it cannot roll over: 2023, month 2 with day 31 gives 28 February, not 3
        // March.
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(value(2), calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return calendar.getTime();
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        } else if (context instanceof Activity && base.getRoot().getParent() == null) {
            ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
            content.addView(base.getRoot());
        }
    }

    public boolean isShowing() {
        // In activity mode, showing means the root currently has a parent.
        return dialog != null ? dialog.isShowing() : base.getRoot().getParent() != null;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        } else if (base.getRoot().getParent() instanceof ViewGroup) {
            ((ViewGroup) base.getRoot().getParent()).removeView(base.getRoot());
        }
    }

    private int value(int wheel) {
        // A wheel's value is its first value plus its index: year index 124 gives 2024, and hour
        // index 5 gives 5.
        return RANGES[wheel][0] + wheels[wheel].getCurrentItem();
    }

    /** Gives the day wheel as many days as the chosen month has. */
    private void fitDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // The first day of the chosen month, for example February 2024, whose actual maximum is
        // 29.
        calendar.set(value(0), value(1) - 1, 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Keeps the chosen day but caps it to the month's last day. Index 30 (day 31) in a 30-day
        // month becomes index 29, the 30th.
        int day = Math.min(wheels[2].getCurrentItem(), days - 1);
        // A new adapter does not reset the wheel's position, so setCurrentItem follows it to
        // re-centre on the kept day.
        wheels[2].setAdapter(new NumberAdapter(1, days));
        wheels[2].setCurrentItem(day);
    }

    /**
     * Covers the whole numbers from min to max inclusive: index 0 is min, and indexOf maps back by
     * subtraction without a range check.
     */
    private static final class NumberAdapter implements WheelAdapter<Integer> {
        private final int min;
        private final int max;

        NumberAdapter(int min, int max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public Integer getItem(int index) {
            return min + index;
        }

        @Override
        public int getItemsCount() {
            return max - min + 1;
        }

        @Override
        public int indexOf(Integer o) {
            return o - min;
        }
    }
}
