/*
 * Holds typed references to the login limit dialog's views: customer and switch buttons, the
 * LinearLayout that holds them, and summary and title texts. inflate creates the layout and defers
 * to bind. bind resolves all five children in order and either returns a binding with every field
 * set or throws with the first missing id's name.
 */
package com.belletec.sdk.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belletec.sdk.core.R;

public final class DialogLoginLimitBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnLimitCustomer;

  @NonNull
  public final Button btnLimitSwitch;

  /**
   * Found by the same ll_btn_area id as in the cooldown tips binding; the search is limited to
   * this root's descendants.
   */
  @NonNull
  public final LinearLayout llBtnArea;

  @NonNull
  public final TextView tvLimitSummary;

  @NonNull
  public final TextView tvLimitTitle;

  private DialogLoginLimitBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnLimitCustomer, @NonNull Button btnLimitSwitch,
      @NonNull LinearLayout llBtnArea, @NonNull TextView tvLimitSummary,
      @NonNull TextView tvLimitTitle) {
    this.rootView = rootView;
    this.btnLimitCustomer = btnLimitCustomer;
    this.btnLimitSwitch = btnLimitSwitch;
    this.llBtnArea = llBtnArea;
    this.tvLimitSummary = tvLimitSummary;
    this.tvLimitTitle = tvLimitTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLoginLimitBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to derive layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLoginLimitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returning the layout's own root depends on attachToRoot being false here.
    View root = inflater.inflate(R.layout.dialog_login_limit, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoginLimitBinding bind(@NonNull View rootView) {
    // Breaks out to the error below at the first missing view.
    int id;
    missingId: {
      // id tracks the current lookup so the failure path names the view that was absent, such as
      // btn_limit_switch when only that button is missing.
      id = R.id.btn_limit_customer;
      Button btnLimitCustomer = ViewBindings.findChildViewById(rootView, id);
      if (btnLimitCustomer == null) {
        break missingId;
      }

      id = R.id.btn_limit_switch;
      Button btnLimitSwitch = ViewBindings.findChildViewById(rootView, id);
      if (btnLimitSwitch == null) {
        break missingId;
      }

      id = R.id.ll_btn_area;
      LinearLayout llBtnArea = ViewBindings.findChildViewById(rootView, id);
      if (llBtnArea == null) {
        break missingId;
      }

      id = R.id.tv_limit_summary;
      TextView tvLimitSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvLimitSummary == null) {
        break missingId;
      }

      id = R.id.tv_limit_title;
      TextView tvLimitTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLimitTitle == null) {
        break missingId;
      }

      // Fails with a ClassCastException if the root passed to bind is not a ConstraintLayout.
      return new DialogLoginLimitBinding((ConstraintLayout) rootView, btnLimitCustomer,
          btnLimitSwitch, llBtnArea, tvLimitSummary, tvLimitTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
