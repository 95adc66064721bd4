/*
 * Binds the pickerview_time layout: a LinearLayout root containing six WheelView fields named
 * year, month, day, hour, min and second, and a LinearLayout with id timepicker. Both inflate
 * overloads hand the new root to bind. bind searches for each child and throws a
 * NullPointerException with the resource name of the first missing one. The private constructor
 * then stores the seven references, so no field of a returned binding is null.
 */
package com.belletec.sdk.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belletec.sdk.core.R;
import com.belletec.sdk.core.view.wheelview.view.WheelView;

public final class PickerviewTimeBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final WheelView day;

    @NonNull
    public final WheelView hour;

    @NonNull
    public final WheelView min;

    @NonNull
    public final WheelView month;

    @NonNull
    public final WheelView second;

    @NonNull
    public final LinearLayout timepicker;

    @NonNull
    public final WheelView year;

    private PickerviewTimeBinding(@NonNull LinearLayout rootView,
            @NonNull WheelView day, @NonNull WheelView hour,
            @NonNull WheelView min, @NonNull WheelView month,
            @NonNull WheelView second, @NonNull LinearLayout timepicker,
            @NonNull WheelView year) {
        this.rootView = rootView;
        this.day = day;
        this.hour = hour;
        this.min = min;
        this.month = month;
        this.second = second;
        this.timepicker = timepicker;
        this.year = year;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PickerviewTimeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PickerviewTimeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, when given, only shapes the root's LayoutParams here; addView below does any
        // attaching, so the returned root stays the inflated view.
        View root = inflater.inflate(R.layout.pickerview_time, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PickerviewTimeBinding bind(@NonNull View rootView) {
        // Each lookup that fails leaves its id in "id" for the error message below.
        int id;
        // Lookups run in alphabetical field order, not calendar order: if only month and year are
        // missing, the error reports month, and year is never searched.
        missingId: {
            id = R.id.day;
            WheelView day = ViewBindings.findChildViewById(rootView, id);
            if (day == null) {
                break missingId;
            }

            id = R.id.hour;
            WheelView hour = ViewBindings.findChildViewById(rootView, id);
            if (hour == null) {
                break missingId;
            }

            id = R.id.min;
            WheelView min = ViewBindings.findChildViewById(rootView, id);
            if (min == null) {
                break missingId;
            }

            id = R.id.month;
            WheelView month = ViewBindings.findChildViewById(rootView, id);
            if (month == null) {
                break missingId;
            }

            id = R.id.second;
            WheelView second = ViewBindings.findChildViewById(rootView, id);
            if (second == null) {
                break missingId;
            }

            // timepicker is found among the descendants, because findChildViewById never matches
            // the starting view, so it has to be a LinearLayout nested under the root rather than
            // the root itself.
            id = R.id.timepicker;
            LinearLayout timepicker = ViewBindings.findChildViewById(rootView, id);
            if (timepicker == null) {
                break missingId;
            }

            id = R.id.year;
            WheelView year = ViewBindings.findChildViewById(rootView, id);
            if (year == null) {
                break missingId;
            }

            // All seven lookups have passed at this point; a root that is not a LinearLayout still
            // throws ClassCastException at this cast.
            return new PickerviewTimeBinding((LinearLayout) rootView, day, hour, min, month, second,
                    timepicker, year);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
