/*
 * Binds the layout_funny_toaster_view layout, built like the toast binding: a LinearLayout root,
 * also exposed as llToastRoot, with an icon ImageView and a TextView. The text view carries the
 * platform id android.R.id.message rather than an id of this module. The layout must therefore use
 * that framework id for bind to succeed.
 */
package com.belletec.sdk.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belletec.sdk.core.R;

public final class LayoutFunnyToasterViewBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivToastIcon;

    @NonNull
    public final LinearLayout llToastRoot;

    @NonNull
    public final TextView message;

    private LayoutFunnyToasterViewBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView ivToastIcon, @NonNull LinearLayout llToastRoot,
            @NonNull TextView message) {
        this.rootView = rootView;
        this.ivToastIcon = ivToastIcon;
        this.llToastRoot = llToastRoot;
        this.message = message;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutFunnyToasterViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutFunnyToasterViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is never asked to attach; addView below does the attaching, so bind
        // receives the inflated root rather than the parent.
        View root = inflater.inflate(R.layout.layout_funny_toaster_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutFunnyToasterViewBinding bind(@NonNull View rootView) {
        // Each lookup that fails leaves its id in "id" for the error message below.
        int id;
        missingId: {
            id = R.id.iv_toast_icon;
            ImageView ivToastIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivToastIcon == null) {
                break missingId;
            }

            // Same view as rootView; the cast fails with ClassCastException if the root is not a
            // LinearLayout.
            LinearLayout llToastRoot = (LinearLayout) rootView;

            // Looked up by the framework id, so a TextView carrying a module-level id named
            // message would not match.
            id = android.R.id.message;
            TextView message = ViewBindings.findChildViewById(rootView, id);
            if (message == null) {
                break missingId;
            }

            return new LayoutFunnyToasterViewBinding((LinearLayout) rootView, ivToastIcon,
                    llToastRoot, message);
        }
        // For the framework id, getResourceName yields a name in the android package, such as
        // android:id/message, so the error text points there.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
