/*
 * Binds the email-and-password login layout: nine named views plus the root are found once and
 * exposed as final, non-null fields. inflate creates the view tree from
 * layout_oversea_email_password_login and forwards its root to bind, and bind can also be called
 * on a tree inflated elsewhere. bind checks each id in turn and throws on the first one it cannot
 * find, so a binding exists only when the layout holds every view. Because the fields never
 * change, a binding refers to one view tree for its whole life.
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

public final class LayoutOverseaEmailPasswordLoginBinding implements ViewBinding {
  /**
   * The root is held as RoundedLinearLayout because bind casts to that type; a root of any other
   * class causes a ClassCastException.
   */
  @NonNull
  private final RoundedLinearLayout rootView;

  @NonNull
  public final ImageButton btnOverseaPwdBack;

  @NonNull
  public final TextView btnOverseaPwdClose;

  @NonNull
  public final Button btnOverseaPwdLogin;

  /**
   * Both FunnyEditText fields are filled through an unchecked generic cast in bind, so the views
   * under et_oversea_pwd_email and et_oversea_pwd_password must be FunnyEditText or a subclass.
   */
  @NonNull
  public final FunnyEditText etOverseaPwdEmail;

  @NonNull
  public final FunnyEditText etOverseaPwdPassword;

  @NonNull
  public final TextView tvOverseaFindPassword;

  @NonNull
  public final TextView tvOverseaPwdRegister;

  @NonNull
  public final TextView tvOverseaPwdTitle;

  @NonNull
  public final TextView tvOverseaSwitchCode;

  /**
   * Only bind calls this constructor, after every argument has been checked to be non-null.
   */
  private LayoutOverseaEmailPasswordLoginBinding(@NonNull RoundedLinearLayout rootView,
      @NonNull ImageButton btnOverseaPwdBack, @NonNull TextView btnOverseaPwdClose,
      @NonNull Button btnOverseaPwdLogin, @NonNull FunnyEditText etOverseaPwdEmail,
      @NonNull FunnyEditText etOverseaPwdPassword, @NonNull TextView tvOverseaFindPassword,
      @NonNull TextView tvOverseaPwdRegister, @NonNull TextView tvOverseaPwdTitle,
      @NonNull TextView tvOverseaSwitchCode) {
    this.rootView = rootView;
    this.btnOverseaPwdBack = btnOverseaPwdBack;
    this.btnOverseaPwdClose = btnOverseaPwdClose;
    this.btnOverseaPwdLogin = btnOverseaPwdLogin;
    this.etOverseaPwdEmail = etOverseaPwdEmail;
    this.etOverseaPwdPassword = etOverseaPwdPassword;
    this.tvOverseaFindPassword = tvOverseaFindPassword;
    this.tvOverseaPwdRegister = tvOverseaPwdRegister;
    this.tvOverseaPwdTitle = tvOverseaPwdTitle;
    this.tvOverseaSwitchCode = tvOverseaSwitchCode;
  }

  @Override
  @NonNull
  public RoundedLinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the returned root is detached and has default layout
   * params.
   */
  @NonNull
  public static LayoutOverseaEmailPasswordLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating with false and then calling addView keeps root pointing at the layout's own root,
   * not at parent; bind depends on that for its cast. A null parent is allowed only when
   * attachToParent is false, because addView would otherwise throw NullPointerException.
   */
  @NonNull
  public static LayoutOverseaEmailPasswordLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_oversea_email_password_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup covers the descendants of rootView only, never rootView itself. If an id occurs
   * more than once, findChildViewById returns the first match it meets among the children in
   * order.
   */
  @NonNull
  public static LayoutOverseaEmailPasswordLoginBinding bind(@NonNull View rootView) {
    // On the first missing view, `id` keeps its id for the error below.
    int id;
    missingId: {
      // Example: with btn_oversea_pwd_login missing, the back and close lookups pass, id becomes
      // R.id.btn_oversea_pwd_login, the null check breaks out, and the code below reports that
      // name.
      id = R.id.btn_oversea_pwd_back;
      ImageButton btnOverseaPwdBack = ViewBindings.findChildViewById(rootView, id);
      if (btnOverseaPwdBack == null) {
        break missingId;
      }

      id = R.id.btn_oversea_pwd_close;
      TextView btnOverseaPwdClose = ViewBindings.findChildViewById(rootView, id);
      if (btnOverseaPwdClose == null) {
        break missingId;
      }

      id = R.id.btn_oversea_pwd_login;
      Button btnOverseaPwdLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnOverseaPwdLogin == null) {
        break missingId;
      }

      id = R.id.et_oversea_pwd_email;
      FunnyEditText etOverseaPwdEmail = ViewBindings.findChildViewById(rootView, id);
      if (etOverseaPwdEmail == null) {
        break missingId;
      }

      id = R.id.et_oversea_pwd_password;
      FunnyEditText etOverseaPwdPassword = ViewBindings.findChildViewById(rootView, id);
      if (etOverseaPwdPassword == null) {
        break missingId;
      }

      id = R.id.tv_oversea_find_password;
      TextView tvOverseaFindPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvOverseaFindPassword == null) {
        break missingId;
      }

      id = R.id.tv_oversea_pwd_register;
      TextView tvOverseaPwdRegister = ViewBindings.findChildViewById(rootView, id);
      if (tvOverseaPwdRegister == null) {
        break missingId;
      }

      id = R.id.tv_oversea_pwd_title;
      TextView tvOverseaPwdTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOverseaPwdTitle == null) {
        break missingId;
      }

      id = R.id.tv_oversea_switch_code;
      TextView tvOverseaSwitchCode = ViewBindings.findChildViewById(rootView, id);
      if (tvOverseaSwitchCode == null) {
        break missingId;
      }

      return new LayoutOverseaEmailPasswordLoginBinding((RoundedLinearLayout) rootView,
          btnOverseaPwdBack, btnOverseaPwdClose, btnOverseaPwdLogin, etOverseaPwdEmail,
          etOverseaPwdPassword, tvOverseaFindPassword, tvOverseaPwdRegister, tvOverseaPwdTitle,
          tvOverseaSwitchCode);
    }
    // Resolves the stored id to its full resource name so the error says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
