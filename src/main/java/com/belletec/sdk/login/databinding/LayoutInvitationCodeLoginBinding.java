/*
 * Binds the layout_invitation_code_login overlay, a FrameLayout root with its card, code field,
 * confirm and close buttons and four texts, to typed fields. Both inflate overloads call bind
 * after inflating, and bind can also take a root inflated elsewhere. Unlike the dialog bindings,
 * the root itself is one of the named views, so invitationCodeOverlay and getRoot return the same
 * object.
 */
package com.belletec.sdk.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belletec.sdk.core.view.FunnyEditText;
import com.belletec.sdk.login.R;

public final class LayoutInvitationCodeLoginBinding implements ViewBinding {
  /**
   * Typed FrameLayout here, unlike the ConstraintLayout roots of the dialog bindings, because bind
   * casts the root to FrameLayout. getRoot returns it with that type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnInvitationClose;

  @NonNull
  public final Button btnInvitationConfirm;

  @NonNull
  public final FunnyEditText etInvitationCode;

  @NonNull
  public final LinearLayout invitationCodeCard;

  /**
   * Not looked up by id. bind assigns the root view itself, so this field and rootView always
   * refer to the same FrameLayout.
   */
  @NonNull
  public final FrameLayout invitationCodeOverlay;

  @NonNull
  public final TextView tvInvitationError;

  @NonNull
  public final TextView tvInvitationOtherAccount;

  @NonNull
  public final TextView tvInvitationTip;

  @NonNull
  public final TextView tvInvitationTitle;

  private LayoutInvitationCodeLoginBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton btnInvitationClose, @NonNull Button btnInvitationConfirm,
      @NonNull FunnyEditText etInvitationCode, @NonNull LinearLayout invitationCodeCard,
      @NonNull FrameLayout invitationCodeOverlay, @NonNull TextView tvInvitationError,
      @NonNull TextView tvInvitationOtherAccount, @NonNull TextView tvInvitationTip,
      @NonNull TextView tvInvitationTitle) {
    this.rootView = rootView;
    this.btnInvitationClose = btnInvitationClose;
    this.btnInvitationConfirm = btnInvitationConfirm;
    this.etInvitationCode = etInvitationCode;
    this.invitationCodeCard = invitationCodeCard;
    this.invitationCodeOverlay = invitationCodeOverlay;
    this.tvInvitationError = tvInvitationError;
    this.tvInvitationOtherAccount = tvInvitationOtherAccount;
    this.tvInvitationTip = tvInvitationTip;
    this.tvInvitationTitle = tvInvitationTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutInvitationCodeLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the returned root is detached until a caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutInvitationCodeLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the inflated FrameLayout rather than parent, which the casts in
    // bind rely on.
    View root = inflater.inflate(R.layout.layout_invitation_code_login, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true, otherwise this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutInvitationCodeLoginBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Lookups stop at the first absent id in this sequence, so only that id is reported.
      id = R.id.btn_invitation_close;
      ImageButton btnInvitationClose = ViewBindings.findChildViewById(rootView, id);
      if (btnInvitationClose == null) {
        break missingId;
      }

      id = R.id.btn_invitation_confirm;
      Button btnInvitationConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnInvitationConfirm == null) {
        break missingId;
      }

      id = R.id.et_invitation_code;
      FunnyEditText etInvitationCode = ViewBindings.findChildViewById(rootView, id);
      if (etInvitationCode == null) {
        break missingId;
      }

      id = R.id.invitation_code_card;
      LinearLayout invitationCodeCard = ViewBindings.findChildViewById(rootView, id);
      if (invitationCodeCard == null) {
        break missingId;
      }

      // findChildViewById searches only below the root and could never return the root, so the
      // root is cast directly. A non-FrameLayout root throws ClassCastException here, before the
      // four text views are checked.
      FrameLayout invitationCodeOverlay = (FrameLayout) rootView;

      id = R.id.tv_invitation_error;
      TextView tvInvitationError = ViewBindings.findChildViewById(rootView, id);
      if (tvInvitationError == null) {
        break missingId;
      }

      id = R.id.tv_invitation_other_account;
      TextView tvInvitationOtherAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvInvitationOtherAccount == null) {
        break missingId;
      }

      id = R.id.tv_invitation_tip;
      TextView tvInvitationTip = ViewBindings.findChildViewById(rootView, id);
      if (tvInvitationTip == null) {
        break missingId;
      }

      id = R.id.tv_invitation_title;
      TextView tvInvitationTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvInvitationTitle == null) {
        break missingId;
      }

      // This second cast of rootView repeats the one above and cannot fail once that one passed.
      return new LayoutInvitationCodeLoginBinding((FrameLayout) rootView, btnInvitationClose,
          btnInvitationConfirm, etInvitationCode, invitationCodeCard, invitationCodeOverlay,
          tvInvitationError, tvInvitationOtherAccount, tvInvitationTip, tvInvitationTitle);
    }
    // id still holds the failed step's value, and the overlay step does not change it. A missing
    // tv_invitation_error is therefore reported as that id, not as invitation_code_card.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
