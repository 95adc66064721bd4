/*
 * Binds the pickerview_options layout: a LinearLayout root containing three WheelView fields,
 * options1 to options3, and a LinearLayout with id optionspicker. Both inflate overloads end in
 * bind. bind resolves the four children in field order and throws a NullPointerException naming
 * the first id it cannot find, so a returned binding always has all four.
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

public final class PickerviewOptionsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final WheelView options1;

    @NonNull
    public final WheelView options2;

    @NonNull
    public final WheelView options3;

    @NonNull
    public final LinearLayout optionspicker;

    private PickerviewOptionsBinding(@NonNull LinearLayout rootView,
            @NonNull WheelView options1, @NonNull WheelView options2,
            @NonNull WheelView options3, @NonNull LinearLayout optionspicker) {
        this.rootView = rootView;
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        this.optionspicker = optionspicker;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PickerviewOptionsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PickerviewOptionsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is left to addView below; with attachToParent true and a null parent, that
        // call throws NullPointerException.
        View root = inflater.inflate(R.layout.pickerview_options, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PickerviewOptionsBinding bind(@NonNull View rootView) {
        // Each lookup that fails leaves its id in "id" for the error message below.
        int id;
        // Order matters only for the error: with options2 and options3 both absent, the message
        // names options2, because the block breaks at the first failure.
        missingId: {
            id = R.id.options1;
            WheelView options1 = ViewBindings.findChildViewById(rootView, id);
            if (options1 == null) {
                break missingId;
            }

            id = R.id.options2;
            WheelView options2 = ViewBindings.findChildViewById(rootView, id);
            if (options2 == null) {
                break missingId;
            }

            id = R.id.options3;
            WheelView options3 = ViewBindings.findChildViewById(rootView, id);
            if (options3 == null) {
                break missingId;
            }

            // optionspicker is searched for among the descendants, and findChildViewById skips the
            // root, so the layout needs a separate view with this id below the root; the root
            // itself does not satisfy it.
            id = R.id.optionspicker;
            LinearLayout optionspicker = ViewBindings.findChildViewById(rootView, id);
            if (optionspicker == null) {
                break missingId;
            }

            // The root must itself be a LinearLayout; any other type throws ClassCastException
            // here, after all lookups have passed.
            return new PickerviewOptionsBinding((LinearLayout) rootView, options1, options2,
                    options3, optionspicker);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
