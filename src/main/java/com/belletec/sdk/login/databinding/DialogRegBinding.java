/*
 * Binds the dialog_reg layout to ten typed fields: three input fields, the send-code, register and
 * back buttons, two inner areas, the main container and the title. The inflate overloads inflate
 * the layout and call bind, which finds each child by id under the root in a fixed order. bind
 * builds the instance only when all children are present. A missing child stops binding with a
 * NullPointerException naming its id, so no instance ever holds a null view.
 */
package com.belletec.sdk.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belletec.sdk.core.view.FunnyEditText;
import com.belletec.sdk.core.view.RoundedConstraintLayout;
import com.belletec.sdk.login.R;

public final class DialogRegBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnPwdReg;

  @NonNull
  public final ImageButton btnRegBack;

  @NonNull
  public final Button btnSendCode;

  /**
   * A ConstraintLayout nested inside the root and distinct from rootView. bind finds it by
   * cl_code_area among the root's descendants.
   */
  @NonNull
  public final ConstraintLayout clCodeArea;

  @NonNull
  public final FunnyEditText etRegAccountField;

  @NonNull
  public final FunnyEditText etRegCodeField;

  @NonNull
  public final FunnyEditText etRegPasswordField;

  /**
   * Typed as ConstraintLayout, so the view with id ll_pwd_input_area must be one, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ConstraintLayout llPwdInputArea;

  @NonNull
  public final RoundedConstraintLayout rclRegMain;

  @NonNull
  public final TextView tvRegTitle;

  private DialogRegBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnPwdReg,
      @NonNull ImageButton btnRegBack, @NonNull Button btnSendCode,
      @NonNull ConstraintLayout clCodeArea, @NonNull FunnyEditText etRegAccountField,
      @NonNull FunnyEditText etRegCodeField, @NonNull FunnyEditText etRegPasswordField,
      @NonNull ConstraintLayout llPwdInputArea, @NonNull RoundedConstraintLayout rclRegMain,
      @NonNull TextView tvRegTitle) {
    this.rootView = rootView;
    this.btnPwdReg = btnPwdReg;
    this.btnRegBack = btnRegBack;
    this.btnSendCode = btnSendCode;
    this.clCodeArea = clCodeArea;
    this.etRegAccountField = etRegAccountField;
    this.etRegCodeField = etRegCodeField;
    this.etRegPasswordField = etRegPasswordField;
    this.llPwdInputArea = llPwdInputArea;
    this.rclRegMain = rclRegMain;
    this.tvRegTitle = tvRegTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRegBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so nothing is attached and the root's layout_ attributes are not turned
    // into LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRegBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root that bind expects, not
    // parent.
    View root = inflater.inflate(R.layout.dialog_reg, parent, false);
    if (attachToParent) {
      // Adds the root only on request. A null parent with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRegBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // The order of these steps decides which id is reported when several are missing: the
      // earliest one in this sequence.
      id = R.id.btn_pwd_reg;
      Button btnPwdReg = ViewBindings.findChildViewById(rootView, id);
      if (btnPwdReg == null) {
        break missingId;
      }

      id = R.id.btn_reg_back;
      ImageButton btnRegBack = ViewBindings.findChildViewById(rootView, id);
      if (btnRegBack == null) {
        break missingId;
      }

      id = R.id.btn_send_code;
      Button btnSendCode = ViewBindings.findChildViewById(rootView, id);
      if (btnSendCode == null) {
        break missingId;
      }

      id = R.id.cl_code_area;
      ConstraintLayout clCodeArea = ViewBindings.findChildViewById(rootView, id);
      if (clCodeArea == null) {
        break missingId;
      }

      id = R.id.et_reg_account_field;
      // The three FunnyEditText fields require the views under their ids to be that class, so a
      // plain EditText would fail the assignment.
      FunnyEditText etRegAccountField = ViewBindings.findChildViewById(rootView, id);
      if (etRegAccountField == null) {
        break missingId;
      }

      id = R.id.et_reg_code_field;
      FunnyEditText etRegCodeField = ViewBindings.findChildViewById(rootView, id);
      if (etRegCodeField == null) {
        break missingId;
      }

      id = R.id.et_reg_password_field;
      FunnyEditText etRegPasswordField = ViewBindings.findChildViewById(rootView, id);
      if (etRegPasswordField == null) {
        break missingId;
      }

      id = R.id.ll_pwd_input_area;
      ConstraintLayout llPwdInputArea = ViewBindings.findChildViewById(rootView, id);
      if (llPwdInputArea == null) {
        break missingId;
      }

      id = R.id.rcl_reg_main;
      RoundedConstraintLayout rclRegMain = ViewBindings.findChildViewById(rootView, id);
      if (rclRegMain == null) {
        break missingId;
      }

      id = R.id.tv_reg_title;
      TextView tvRegTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRegTitle == null) {
        break missingId;
      }

      // The cast needs the root itself to be a ConstraintLayout, and it is checked only after all
      // ten children were found.
      return new DialogRegBinding((ConstraintLayout) rootView, btnPwdReg, btnRegBack, btnSendCode,
          clCodeArea, etRegAccountField, etRegCodeField, etRegPasswordField, llPwdInputArea,
          rclRegMain, tvRegTitle);
    }
    // Turns the failing id into its package:id/entry name. For example, a missing btn_send_code
    // gives a message ending in id/btn_send_code.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
