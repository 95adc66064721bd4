/*
 * Wraps the views of the email-and-code login layout in one object with a typed, non-null field
 * for each view. Callers either use inflate, which inflates layout_oversea_email_code_login and
 * passes the new root to bind, or call bind directly on a view tree that is already inflated. bind
 * looks up ten child views by id in a fixed order and builds the instance only when every one is
 * found; otherwise it throws, so a partly filled binding never exists. All fields are final and
 * set once, so an instance never changes which views it points to.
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

public final class LayoutOverseaEmailCodeLoginBinding implements ViewBinding {
  @NonNull
  private final RoundedLinearLayout rootView;

  /**
   * The type of each public field must match the view declared under its id, because bind casts
   * each lookup result when it assigns it; a mismatch throws ClassCastException inside bind.
   */
  @NonNull
  public final ImageButton btnOverseaCodeBack;

  @NonNull
  public final TextView btnOverseaCodeClose;

  @NonNull
  public final Button btnOverseaCodeLogin;

  @NonNull
  public final Button btnOverseaSendCode;

  @NonNull
  public final FunnyEditText etOverseaCode;

  @NonNull
  public final FunnyEditText etOverseaCodeEmail;

  @NonNull
  public final TextView tvOverseaCodeFindPassword;

  @NonNull
  public final TextView tvOverseaCodeRegister;

  @NonNull
  public final TextView tvOverseaCodeTitle;

  @NonNull
  public final TextView tvOverseaSwitchPassword;

  /**
   * The constructor is private, so every instance comes from bind, which passes it only views that
   * were already found.
   */
  private LayoutOverseaEmailCodeLoginBinding(@NonNull RoundedLinearLayout rootView,
      @NonNull ImageButton btnOverseaCodeBack, @NonNull TextView btnOverseaCodeClose,
      @NonNull Button btnOverseaCodeLogin, @NonNull Button btnOverseaSendCode,
      @NonNull FunnyEditText etOverseaCode, @NonNull FunnyEditText etOverseaCodeEmail,
      @NonNull TextView tvOverseaCodeFindPassword, @NonNull TextView tvOverseaCodeRegister,
      @NonNull TextView tvOverseaCodeTitle, @NonNull TextView tvOverseaSwitchPassword) {
    this.rootView = rootView;
    this.btnOverseaCodeBack = btnOverseaCodeBack;
    this.btnOverseaCodeClose = btnOverseaCodeClose;
    this.btnOverseaCodeLogin = btnOverseaCodeLogin;
    this.btnOverseaSendCode = btnOverseaSendCode;
    this.etOverseaCode = etOverseaCode;
    this.etOverseaCodeEmail = etOverseaCodeEmail;
    this.tvOverseaCodeFindPassword = tvOverseaCodeFindPassword;
    this.tvOverseaCodeRegister = tvOverseaCodeRegister;
    this.tvOverseaCodeTitle = tvOverseaCodeTitle;
    this.tvOverseaSwitchPassword = tvOverseaSwitchPassword;
  }

  /**
   * Narrows the View that ViewBinding.getRoot returns to RoundedLinearLayout, so callers get the
   * root's real type without a cast.
   */
  @Override
  @NonNull
  public RoundedLinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): with no parent, the root gets no layout params from
   * one and is returned detached, so the caller must attach it.
   */
  @NonNull
  public static LayoutOverseaEmailCodeLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToParent false, passing parent only so the root's layout params are
   * built for it, and then adds the root by hand. This keeps the return value the inflated root
   * rather than parent, which bind needs because it casts its argument to RoundedLinearLayout. If
   * attachToParent is true, parent must be non-null or addView throws NullPointerException.
   */
  @NonNull
  public static LayoutOverseaEmailCodeLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_oversea_email_code_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * ViewBindings.findChildViewById searches only the descendants of rootView and returns null when
   * rootView is not a ViewGroup, so such a root fails at the first lookup. The cast of the root to
   * RoundedLinearLayout runs only after all ten lookups succeed.
   */
  @NonNull
  public static LayoutOverseaEmailCodeLoginBinding bind(@NonNull View rootView) {
    // On the first missing view, `id` keeps its id for the error below.
    int id;
    missingId: {
      // Example: if tv_oversea_code_register is absent, the seven lookups before it succeed, id
      // then holds R.id.tv_oversea_code_register, and the break skips the constructor. The error
      // names that id even if tv_oversea_code_title is missing too.
      id = R.id.btn_oversea_code_back;
      ImageButton btnOverseaCodeBack = ViewBindings.findChildViewById(rootView, id);
      if (btnOverseaCodeBack == null) {
        break missingId;
      }

      id = R.id.btn_oversea_code_close;
      TextView btnOverseaCodeClose = ViewBindings.findChildViewById(rootView, id);
      if (btnOverseaCodeClose == null) {
        break missingId;
      }

      id = R.id.btn_oversea_code_login;
      Button btnOverseaCodeLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnOverseaCodeLogin == null) {
        break missingId;
      }

      id = R.id.btn_oversea_send_code;
      Button btnOverseaSendCode = ViewBindings.findChildViewById(rootView, id);
      if (btnOverseaSendCode == null) {
        break missingId;
      }

      id = R.id.et_oversea_code;
      FunnyEditText etOverseaCode = ViewBindings.findChildViewById(rootView, id);
      if (etOverseaCode == null) {
        break missingId;
      }

      id = R.id.et_oversea_code_email;
      FunnyEditText etOverseaCodeEmail = ViewBindings.findChildViewById(rootView, id);
      if (etOverseaCodeEmail == null) {
        break missingId;
      }

      id = R.id.tv_oversea_code_find_password;
      TextView tvOverseaCodeFindPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvOverseaCodeFindPassword == null) {
        break missingId;
      }

      id = R.id.tv_oversea_code_register;
      TextView tvOverseaCodeRegister = ViewBindings.findChildViewById(rootView, id);
      if (tvOverseaCodeRegister == null) {
        break missingId;
      }

      id = R.id.tv_oversea_code_title;
      TextView tvOverseaCodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOverseaCodeTitle == null) {
        break missingId;
      }

      id = R.id.tv_oversea_switch_password;
      TextView tvOverseaSwitchPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvOverseaSwitchPassword == null) {
        break missingId;
      }

      return new LayoutOverseaEmailCodeLoginBinding((RoundedLinearLayout) rootView,
          btnOverseaCodeBack, btnOverseaCodeClose, btnOverseaCodeLogin, btnOverseaSendCode,
          etOverseaCode, etOverseaCodeEmail, tvOverseaCodeFindPassword, tvOverseaCodeRegister,
          tvOverseaCodeTitle, tvOverseaSwitchPassword);
    }
    // getResourceName turns the numeric id into its full name, of the form package:id/entry, so
    // the message names the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // This path never returns; callers that want to recover from an incomplete layout must catch
    // NullPointerException.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
