/*
 * Wraps the funny_sdk_core_loading_dialog layout, whose FrameLayout root must contain a
 * ProgressBar with id funny_sdk_core_pb_loading. Both inflate overloads finish in bind, which
 * builds the binding only when that child is found.
 */
package com.belletec.sdk.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belletec.sdk.core.R;

public final class FunnySdkCoreLoadingDialogBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ProgressBar funnySdkCorePbLoading;

    private FunnySdkCoreLoadingDialogBinding(@NonNull FrameLayout rootView,
            @NonNull ProgressBar funnySdkCorePbLoading) {
        this.rootView = rootView;
        this.funnySdkCorePbLoading = funnySdkCorePbLoading;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FunnySdkCoreLoadingDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FunnySdkCoreLoadingDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is handled by addView below rather than by the inflater, so the returned
        // root is always the inflated FrameLayout; a true flag with a null parent throws at
        // addView.
        View root = inflater.inflate(R.layout.funny_sdk_core_loading_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FunnySdkCoreLoadingDialogBinding bind(@NonNull View rootView) {
        int id;
        // Even with a single lookup, the labeled block is used, so a missing ProgressBar falls
        // through to the resource-name lookup and a NullPointerException instead of producing a
        // null field.
        missingId: {
            id = R.id.funny_sdk_core_pb_loading;
            ProgressBar funnySdkCorePbLoading = ViewBindings.findChildViewById(rootView, id);
            if (funnySdkCorePbLoading == null) {
                break missingId;
            }

            // Throws ClassCastException if the given view is not a FrameLayout.
            return new FunnySdkCoreLoadingDialogBinding((FrameLayout) rootView,
                    funnySdkCorePbLoading);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
