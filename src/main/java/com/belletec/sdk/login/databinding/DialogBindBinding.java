/*
 * Binds the views of the dialog_bind layout to typed, non-null fields so callers reach them
 * without repeated lookups. Both inflate overloads end in bind, and bind can also take a root that
 * was inflated elsewhere. bind looks up twelve children by id in a fixed order and builds the
 * instance only when every one is present. Otherwise it throws, naming the first id it could not
 * find. The fields are final and set once, so an instance stays tied to one inflated view tree.
 */
package com.belletec.sdk.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belletec.sdk.core.view.RoundedConstraintLayout;
import com.belletec.sdk.login.R;

public final class DialogBindBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. It is the same object bind received, already checked
   * to be a ConstraintLayout by the cast in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final Button btnBindNext;

  @NonNull
  public final Button btnBindVerifySendCode;

  @NonNull
  public final EditText etBindPhoneField;

  @NonNull
  public final EditText etBindVerifyField;

  @NonNull
  public final RoundedConstraintLayout rclStepOne;

  @NonNull
  public final RoundedConstraintLayout rclStepTwo;

  @NonNull
  public final TextView tvBindSummary;

  @NonNull
  public final TextView tvBindTitle;

  @NonNull
  public final TextView tvBindVerifyErrorTip;

  @NonNull
  public final TextView tvBindVerifySummary;

  @NonNull
  public final TextView tvBindVerifyTitle;

  /**
   * Private, so bind is the only path to an instance. bind calls it only after every lookup
   * returned non-null, which is what makes the NonNull annotations hold.
   */
  private DialogBindBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton btnBack,
      @NonNull Button btnBindNext, @NonNull Button btnBindVerifySendCode,
      @NonNull EditText etBindPhoneField, @NonNull EditText etBindVerifyField,
      @NonNull RoundedConstraintLayout rclStepOne, @NonNull RoundedConstraintLayout rclStepTwo,
      @NonNull TextView tvBindSummary, @NonNull TextView tvBindTitle,
      @NonNull TextView tvBindVerifyErrorTip, @NonNull TextView tvBindVerifySummary,
      @NonNull TextView tvBindVerifyTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnBindNext = btnBindNext;
    this.btnBindVerifySendCode = btnBindVerifySendCode;
    this.etBindPhoneField = etBindPhoneField;
    this.etBindVerifyField = etBindVerifyField;
    this.rclStepOne = rclStepOne;
    this.rclStepTwo = rclStepTwo;
    this.tvBindSummary = tvBindSummary;
    this.tvBindTitle = tvBindTitle;
    this.tvBindVerifyErrorTip = tvBindVerifyErrorTip;
    this.tvBindVerifySummary = tvBindVerifySummary;
    this.tvBindVerifyTitle = tvBindVerifyTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBindBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater cannot build LayoutParams from the root's layout_ attributes,
    // so the root gets its params from whatever container it is later added to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root instead of
    // parent. The parent is used only to create matching LayoutParams, and attaching is done by
    // hand below.
    View root = inflater.inflate(R.layout.dialog_bind, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, or this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBindBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Lookups run in this order and stop at the first miss, so if both btn_back and
      // tv_bind_title are absent, only btn_back is reported.
      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_bind_next;
      Button btnBindNext = ViewBindings.findChildViewById(rootView, id);
      if (btnBindNext == null) {
        break missingId;
      }

      id = R.id.btn_bind_verify_send_code;
      Button btnBindVerifySendCode = ViewBindings.findChildViewById(rootView, id);
      if (btnBindVerifySendCode == null) {
        break missingId;
      }

      id = R.id.et_bind_phone_field;
      EditText etBindPhoneField = ViewBindings.findChildViewById(rootView, id);
      if (etBindPhoneField == null) {
        break missingId;
      }

      id = R.id.et_bind_verify_field;
      EditText etBindVerifyField = ViewBindings.findChildViewById(rootView, id);
      if (etBindVerifyField == null) {
        break missingId;
      }

      id = R.id.rcl_step_one;
      RoundedConstraintLayout rclStepOne = ViewBindings.findChildViewById(rootView, id);
      if (rclStepOne == null) {
        break missingId;
      }

      id = R.id.rcl_step_two;
      RoundedConstraintLayout rclStepTwo = ViewBindings.findChildViewById(rootView, id);
      if (rclStepTwo == null) {
        break missingId;
      }

      id = R.id.tv_bind_summary;
      TextView tvBindSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvBindSummary == null) {
        break missingId;
      }

      id = R.id.tv_bind_title;
      TextView tvBindTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBindTitle == null) {
        break missingId;
      }

      id = R.id.tv_bind_verify_error_tip;
      TextView tvBindVerifyErrorTip = ViewBindings.findChildViewById(rootView, id);
      if (tvBindVerifyErrorTip == null) {
        break missingId;
      }

      id = R.id.tv_bind_verify_summary;
      TextView tvBindVerifySummary = ViewBindings.findChildViewById(rootView, id);
      if (tvBindVerifySummary == null) {
        break missingId;
      }

      id = R.id.tv_bind_verify_title;
      TextView tvBindVerifyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBindVerifyTitle == null) {
        break missingId;
      }

      // The cast runs only after all twelve lookups succeed. A root that is not a ConstraintLayout
      // throws ClassCastException here rather than the missing-view error.
      return new DialogBindBinding((ConstraintLayout) rootView, btnBack, btnBindNext,
          btnBindVerifySendCode, etBindPhoneField, etBindVerifyField, rclStepOne, rclStepTwo,
          tvBindSummary, tvBindTitle, tvBindVerifyErrorTip, tvBindVerifySummary, tvBindVerifyTitle);
    }
    // id still holds the value from the failed step, and getResourceName turns it into
    // package:id/entry form. A missing tv_bind_verify_title therefore yields a message ending in
    // id/tv_bind_verify_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
