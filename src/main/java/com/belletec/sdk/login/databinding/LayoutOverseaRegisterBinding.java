/*
 * Binds the registration layout, exposing the root and eight child views, three of them
 * FunnyEditText, as final, non-null fields. inflate creates the tree from layout_oversea_register
 * and forwards its root to bind, which can also be used alone on a tree built elsewhere. bind
 * resolves each id in order and throws on the first miss, so an instance is created only when the
 * layout is complete. Instances never reassign their fields.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belletec.sdk.core.view.FunnyEditText;
import com.belletec.sdk.core.view.RoundedLinearLayout;
import com.belletec.sdk.login.R;

public final class LayoutOverseaRegisterBinding implements ViewBinding {
  /**
   * bind casts its argument to RoundedLinearLayout, so the layout's root must be of that type.
   */
  @NonNull
  private final RoundedLinearLayout rootView;

  @NonNull
  public final ImageButton btnOverseaRegBack;

  @NonNull
  public final TextView btnOverseaRegClose;

  @NonNull
  public final Button btnOverseaRegSendCode;

  @NonNull
  public final Button btnOverseaRegSubmit;

  /**
   * The three FunnyEditText fields come from separate ids, and each view must be a FunnyEditText
   * or a subclass, or the cast in bind throws.
   */
  @NonNull
  public final FunnyEditText etOverseaRegCode;

  @NonNull
  public final FunnyEditText etOverseaRegEmail;

  @NonNull
  public final FunnyEditText etOverseaRegPassword;

  @NonNull
  public final TextView tvOverseaRegTitle;

  /**
   * The constructor is reached only through bind, after all eight views have been found.
   */
  private LayoutOverseaRegisterBinding(@NonNull RoundedLinearLayout rootView,
      @NonNull ImageButton btnOverseaRegBack, @NonNull TextView btnOverseaRegClose,
      @NonNull Button btnOverseaRegSendCode, @NonNull Button btnOverseaRegSubmit,
      @NonNull FunnyEditText etOverseaRegCode, @NonNull FunnyEditText etOverseaRegEmail,
      @NonNull FunnyEditText etOverseaRegPassword, @NonNull TextView tvOverseaRegTitle) {
    this.rootView = rootView;
    this.btnOverseaRegBack = btnOverseaRegBack;
    this.btnOverseaRegClose = btnOverseaRegClose;
    this.btnOverseaRegSendCode = btnOverseaRegSendCode;
    this.btnOverseaRegSubmit = btnOverseaRegSubmit;
    this.etOverseaRegCode = etOverseaRegCode;
    this.etOverseaRegEmail = etOverseaRegEmail;
    this.etOverseaRegPassword = etOverseaRegPassword;
    this.tvOverseaRegTitle = tvOverseaRegTitle;
  }

  @Override
  @NonNull
  public RoundedLinearLayout getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent and false, so the root comes back detached with default layout params.
   */
  @NonNull
  public static LayoutOverseaRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching so the returned root stays the layout's own root, then attaches by
   * hand; bind needs that root for its cast. attachToParent true with a null parent throws
   * NullPointerException in addView.
   */
  @NonNull
  public static LayoutOverseaRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_oversea_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches the children of rootView in a fixed order; a root that is not a ViewGroup fails on
   * the first id.
   */
  @NonNull
  public static LayoutOverseaRegisterBinding bind(@NonNull View rootView) {
    // On the first missing view, `id` keeps its id for the error below.
    int id;
    missingId: {
      id = R.id.btn_oversea_reg_back;
      ImageButton btnOverseaRegBack = ViewBindings.findChildViewById(rootView, id);
      if (btnOverseaRegBack == null) {
        break missingId;
      }

      id = R.id.btn_oversea_reg_close;
      TextView btnOverseaRegClose = ViewBindings.findChildViewById(rootView, id);
      if (btnOverseaRegClose == null) {
        break missingId;
      }

      id = R.id.btn_oversea_reg_send_code;
      Button btnOverseaRegSendCode = ViewBindings.findChildViewById(rootView, id);
      if (btnOverseaRegSendCode == null) {
        break missingId;
      }

      id = R.id.btn_oversea_reg_submit;
      Button btnOverseaRegSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnOverseaRegSubmit == null) {
        break missingId;
      }

      // Example: if et_oversea_reg_code is absent, the back, close, send-code and submit lookups
      // pass, id keeps R.id.et_oversea_reg_code, and the break skips the constructor and leads to
      // the error.
      id = R.id.et_oversea_reg_code;
      FunnyEditText etOverseaRegCode = ViewBindings.findChildViewById(rootView, id);
      if (etOverseaRegCode == null) {
        break missingId;
      }

      id = R.id.et_oversea_reg_email;
      FunnyEditText etOverseaRegEmail = ViewBindings.findChildViewById(rootView, id);
      if (etOverseaRegEmail == null) {
        break missingId;
      }

      id = R.id.et_oversea_reg_password;
      FunnyEditText etOverseaRegPassword = ViewBindings.findChildViewById(rootView, id);
      if (etOverseaRegPassword == null) {
        break missingId;
      }

      id = R.id.tv_oversea_reg_title;
      TextView tvOverseaRegTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOverseaRegTitle == null) {
        break missingId;
      }

      return new LayoutOverseaRegisterBinding((RoundedLinearLayout) rootView, btnOverseaRegBack,
          btnOverseaRegClose, btnOverseaRegSendCode, btnOverseaRegSubmit, etOverseaRegCode,
          etOverseaRegEmail, etOverseaRegPassword, tvOverseaRegTitle);
    }
    // Turns the id into its full resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    // This path never returns a binding; the failure surfaces as a NullPointerException.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
