/*
 * Holds typed references to the compliance screen's views: a cancel text, a confirm button, two
 * FunnyEditText fields, a summary and a title. Both inflate overloads inflate the layout and pass
 * its root to bind, which also serves roots inflated elsewhere. bind finds all six children before
 * building the object, so an existing instance never holds a missing view.
 */
package com.belletec.sdk.compliance.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belletec.sdk.compliance.R;
import com.belletec.sdk.core.view.FunnyEditText;

public final class ActivityComplianceBinding implements ViewBinding {
  /**
   * bind casts the root it receives to ConstraintLayout, so a root of another type fails with a
   * ClassCastException even after every child is found.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnComplianceCancel;

  @NonNull
  public final Button btnComplianceConfirm;

  @NonNull
  public final FunnyEditText etIdField;

  @NonNull
  public final FunnyEditText etNameField;

  @NonNull
  public final TextView tvComplianceSummary;

  @NonNull
  public final TextView tvComplianceTitle;

  private ActivityComplianceBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnComplianceCancel, @NonNull Button btnComplianceConfirm,
      @NonNull FunnyEditText etIdField, @NonNull FunnyEditText etNameField,
      @NonNull TextView tvComplianceSummary, @NonNull TextView tvComplianceTitle) {
    this.rootView = rootView;
    this.btnComplianceCancel = btnComplianceCancel;
    this.btnComplianceConfirm = btnComplianceConfirm;
    this.etIdField = etIdField;
    this.etNameField = etNameField;
    this.tvComplianceSummary = tvComplianceSummary;
    this.tvComplianceTitle = tvComplianceTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityComplianceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityComplianceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation: the parent only supplies the root's layout params, and
    // attaching by hand below keeps the returned view the layout's own root rather than the
    // parent.
    View root = inflater.inflate(R.layout.activity_compliance, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true; a null one throws a
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityComplianceBinding bind(@NonNull View rootView) {
    // Breaks out to the error below at the first missing view.
    int id;
    missingId: {
      // id is set before each lookup so a break leaves it holding the id that failed; with
      // et_id_field absent, the message names et_id_field.
      id = R.id.btn_compliance_cancel;
      TextView btnComplianceCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnComplianceCancel == null) {
        break missingId;
      }

      id = R.id.btn_compliance_confirm;
      Button btnComplianceConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnComplianceConfirm == null) {
        break missingId;
      }

      id = R.id.et_id_field;
      FunnyEditText etIdField = ViewBindings.findChildViewById(rootView, id);
      if (etIdField == null) {
        break missingId;
      }

      id = R.id.et_name_field;
      FunnyEditText etNameField = ViewBindings.findChildViewById(rootView, id);
      if (etNameField == null) {
        break missingId;
      }

      id = R.id.tv_compliance_summary;
      TextView tvComplianceSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvComplianceSummary == null) {
        break missingId;
      }

      id = R.id.tv_compliance_title;
      TextView tvComplianceTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvComplianceTitle == null) {
        break missingId;
      }

      return new ActivityComplianceBinding((ConstraintLayout) rootView, btnComplianceCancel,
          btnComplianceConfirm, etIdField, etNameField, tvComplianceSummary, tvComplianceTitle);
    }
    // Turns the numeric id into its full resource name, so the message says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
