/*
 * Binds the include_pickerview_topbar layout, a RelativeLayout root that holds cancel and submit
 * buttons and a title TextView. inflate creates the root and hands it to bind. bind looks up the
 * three children in order and stops at the first missing one with a NullPointerException naming
 * its id. The root appears twice in the result, as getRoot() and as rvTopbar, and both refer to
 * the same RelativeLayout.
 */
package com.belletec.sdk.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belletec.sdk.core.R;

public final class IncludePickerviewTopbarBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final Button btnCancel;

    @NonNull
    public final Button btnSubmit;

    @NonNull
    public final RelativeLayout rvTopbar;

    @NonNull
    public final TextView tvTitle;

    private IncludePickerviewTopbarBinding(@NonNull RelativeLayout rootView,
            @NonNull Button btnCancel, @NonNull Button btnSubmit,
            @NonNull RelativeLayout rvTopbar, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnSubmit = btnSubmit;
        this.rvTopbar = rvTopbar;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IncludePickerviewTopbarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IncludePickerviewTopbarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, when given, only guides the root's LayoutParams; attaching happens below, so
        // the returned binding still wraps the inflated root.
        View root = inflater.inflate(R.layout.include_pickerview_topbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static IncludePickerviewTopbarBinding bind(@NonNull View rootView) {
        // Each lookup that fails leaves its id in "id" for the error message below.
        int id;
        missingId: {
            id = R.id.btnCancel;
            Button btnCancel = ViewBindings.findChildViewById(rootView, id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.btnSubmit;
            Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
            if (btnSubmit == null) {
                break missingId;
            }

            // rvTopbar is the root itself, taken by cast rather than by lookup, because
            // findChildViewById does not match the view it starts from; a root that is not a
            // RelativeLayout throws ClassCastException here.
            RelativeLayout rvTopbar = (RelativeLayout) rootView;

            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            return new IncludePickerviewTopbarBinding((RelativeLayout) rootView, btnCancel, btnSubmit,
                    rvTopbar, tvTitle);
        }
        // Resolves the id left by the failed lookup into its resource name for the message; for
        // example, it yields the name of R.id.tvTitle when only the title is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
