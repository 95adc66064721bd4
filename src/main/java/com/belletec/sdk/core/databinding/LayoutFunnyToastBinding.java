/*
 * Binds the layout_funny_toast layout: a LinearLayout root, exposed both by getRoot() and as
 * llToastRoot, that holds an icon ImageView and a message TextView. Both inflate overloads end in
 * bind. bind finds the two children in order and throws a NullPointerException naming the first
 * missing id; otherwise every field is non-null.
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

public final class LayoutFunnyToastBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivToastIcon;

    @NonNull
    public final LinearLayout llToastRoot;

    @NonNull
    public final TextView tvToastMessage;

    private LayoutFunnyToastBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivToastIcon,
            @NonNull LinearLayout llToastRoot, @NonNull TextView tvToastMessage) {
        this.rootView = rootView;
        this.ivToastIcon = ivToastIcon;
        this.llToastRoot = llToastRoot;
        this.tvToastMessage = tvToastMessage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutFunnyToastBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutFunnyToastBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is applied after inflation through addView, so the binding always wraps
        // the new root; a true flag requires a non-null parent.
        View root = inflater.inflate(R.layout.layout_funny_toast, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutFunnyToastBinding bind(@NonNull View rootView) {
        // Each lookup that fails leaves its id in "id" for the error message below.
        int id;
        missingId: {
            id = R.id.iv_toast_icon;
            ImageView ivToastIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivToastIcon == null) {
                break missingId;
            }

            // The root is cast, not looked up, because findChildViewById skips the view it starts
            // from; this cast throws ClassCastException if the root is not a LinearLayout, before
            // tv_toast_message is checked.
            LinearLayout llToastRoot = (LinearLayout) rootView;

            id = R.id.tv_toast_message;
            TextView tvToastMessage = ViewBindings.findChildViewById(rootView, id);
            if (tvToastMessage == null) {
                break missingId;
            }

            return new LayoutFunnyToastBinding((LinearLayout) rootView, ivToastIcon, llToastRoot,
                    tvToastMessage);
        }
        // If iv_toast_icon is missing, the message names it and the text view is never searched.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
