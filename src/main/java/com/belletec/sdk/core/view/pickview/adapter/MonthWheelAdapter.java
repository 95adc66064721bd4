/*
 * Supplies labels for a wheel picker over the numeric range minValue to maxValue, where index 0
 * maps to minValue. Each number is shown as the short month name for the current SDK language, or
 * as the number itself when no name exists for it.
 */
package com.belletec.sdk.core.view.pickview.adapter;

import android.app.Activity;

import com.belletec.sdk.base.utils.LangUtil;
import com.belletec.sdk.core.manager.GlobalManager;
import com.belletec.sdk.core.view.wheelview.adapter.WheelAdapter;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * 月份滚轮显示处理
 *
 */
public class MonthWheelAdapter implements WheelAdapter {

    private final int minValue; // 最小值
    private final int maxValue;  // 最大值
    private final String[] months;

    public MonthWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        Activity activity = GlobalManager.INSTANCE.getActivity();
        months = DateFormatSymbols.getInstance(
                Locale.forLanguageTag(LangUtil.INSTANCE.getCurLang(activity))
        ).getShortMonths();
    }

    @Override
    public Object getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return getMonthsSafely(minValue + index);
        }
        // An out-of-range index yields Integer 0 rather than null.
        return 0;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public int indexOf(Object o) {
        try {
            // Expects an Integer month: minValue 3 and o = 5 give index 2; a failed cast returns
            // -1.
            return (int) o - minValue;
        } catch (Exception e) {
            return -1;
        }
    }

    public Object getMonthsSafely(int month) {
        if (months != null && month >= 1 && month <= months.length) {
            return months[month - 1];
        }
        return month;
    }
}
