/*
 * Binds the views of the overseas retrieve-password layout so callers get typed references to its
 * back and close controls, its send-code and submit buttons, its code, email and password fields,
 * and its title. Callers either inflate the layout, optionally attaching it to a parent, or pass
 * an already inflated root to bind, which looks up each required child by id. The binding keeps
 * only the views it found and holds no other state. One missing child fails the whole bind.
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

public final class LayoutOverseaRetrievePasswordBinding implements ViewBinding {
  /**
   * Top view of the layout, returned by getRoot; bind casts the given root to RoundedLinearLayout,
   * so a root of another type throws ClassCastException.
   */
  @NonNull
  private final RoundedLinearLayout rootView;

  @NonNull
  public final ImageButton btnOverseaRpBack;

  /**
   * Looked up as a TextView despite its button-style name, so any view kept at this id must be a
   * TextView or subclass.
   */
  @NonNull
  public final TextView btnOverseaRpClose;

  @NonNull
  public final Button btnOverseaRpSendCode;

  @NonNull
  public final Button btnOverseaRpSubmit;

  @NonNull
  public final FunnyEditText etOverseaRpCode;

  @NonNull
  public final FunnyEditText etOverseaRpEmail;

  @NonNull
  public final FunnyEditText etOverseaRpPassword;

  @NonNull
  public final TextView tvOverseaRpTitle;

  private LayoutOverseaRetrievePasswordBinding(@NonNull RoundedLinearLayout rootView,
      @NonNull ImageButton btnOverseaRpBack, @NonNull TextView btnOverseaRpClose,
      @NonNull Button btnOverseaRpSendCode, @NonNull Button btnOverseaRpSubmit,
      @NonNull FunnyEditText etOverseaRpCode, @NonNull FunnyEditText etOverseaRpEmail,
      @NonNull FunnyEditText etOverseaRpPassword, @NonNull TextView tvOverseaRpTitle) {
    this.rootView = rootView;
    this.btnOverseaRpBack = btnOverseaRpBack;
    this.btnOverseaRpClose = btnOverseaRpClose;
    this.btnOverseaRpSendCode = btnOverseaRpSendCode;
    this.btnOverseaRpSubmit = btnOverseaRpSubmit;
    this.etOverseaRpCode = etOverseaRpCode;
    this.etOverseaRpEmail = etOverseaRpEmail;
    this.etOverseaRpPassword = etOverseaRpPassword;
    this.tvOverseaRpTitle = tvOverseaRpTitle;
  }

  @Override
  @NonNull
  public RoundedLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutOverseaRetrievePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so layout parameters declared on the XML root are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutOverseaRetrievePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and adds the view by hand, so bind receives the layout root
    // rather than the parent that an attaching inflate would return.
    View root = inflater.inflate(R.layout.layout_oversea_retrieve_password, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, and then parent must be non-null or this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutOverseaRetrievePasswordBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception below.
    int id;
    // Each lookup sets id before searching, so a break leaves id naming the first view not found;
    // lookup order decides which id is reported when several are missing.
    missingId: {
      id = R.id.btn_oversea_rp_back;
      ImageButton btnOverseaRpBack = ViewBindings.findChildViewById(rootView, id);
      if (btnOverseaRpBack == null) {
        break missingId;
      }

      id = R.id.btn_oversea_rp_close;
      TextView btnOverseaRpClose = ViewBindings.findChildViewById(rootView, id);
      if (btnOverseaRpClose == null) {
        break missingId;
      }

      id = R.id.btn_oversea_rp_send_code;
      Button btnOverseaRpSendCode = ViewBindings.findChildViewById(rootView, id);
      if (btnOverseaRpSendCode == null) {
        break missingId;
      }

      id = R.id.btn_oversea_rp_submit;
      Button btnOverseaRpSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnOverseaRpSubmit == null) {
        break missingId;
      }

      id = R.id.et_oversea_rp_code;
      FunnyEditText etOverseaRpCode = ViewBindings.findChildViewById(rootView, id);
      if (etOverseaRpCode == null) {
        break missingId;
      }

      id = R.id.et_oversea_rp_email;
      FunnyEditText etOverseaRpEmail = ViewBindings.findChildViewById(rootView, id);
      if (etOverseaRpEmail == null) {
        break missingId;
      }

      id = R.id.et_oversea_rp_password;
      FunnyEditText etOverseaRpPassword = ViewBindings.findChildViewById(rootView, id);
      if (etOverseaRpPassword == null) {
        break missingId;
      }

      id = R.id.tv_oversea_rp_title;
      TextView tvOverseaRpTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOverseaRpTitle == null) {
        break missingId;
      }

      // Reached only after all eight lookups returned views.
      return new LayoutOverseaRetrievePasswordBinding((RoundedLinearLayout) rootView,
          btnOverseaRpBack, btnOverseaRpClose, btnOverseaRpSendCode, btnOverseaRpSubmit,
          etOverseaRpCode, etOverseaRpEmail, etOverseaRpPassword, tvOverseaRpTitle);
    }
    // Converts the int id into its full resource name, for example one ending in
    // id/et_oversea_rp_email when the email field is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
