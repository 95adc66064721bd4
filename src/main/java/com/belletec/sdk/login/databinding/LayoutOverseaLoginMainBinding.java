/*
 * Binds the main login chooser layout, exposing its root and eight child views as typed, final
 * fields. inflate builds the tree from layout_oversea_login_main and passes it to bind; bind can
 * also wrap a tree inflated elsewhere. bind fetches each id in a fixed sequence and builds the
 * binding only when all are present, so callers never see a null field. No state is shared between
 * instances, and each instance keeps the same views for its whole life.
 */
package com.belletec.sdk.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belletec.sdk.core.view.RoundedLinearLayout;
import com.belletec.sdk.login.R;

public final class LayoutOverseaLoginMainBinding implements ViewBinding {
  @NonNull
  private final RoundedLinearLayout rootView;

  @NonNull
  public final Button btnOverseaAccountLogin;

  @NonNull
  public final TextView btnOverseaClose;

  @NonNull
  public final Button btnOverseaGuestLogin;

  /**
   * Looked up as a LinearLayout, so the view under cl_oversea_other must be a LinearLayout or a
   * subclass, whatever its id suggests; any other class throws ClassCastException in bind.
   */
  @NonNull
  public final LinearLayout clOverseaOther;

  @NonNull
  public final LinearLayout llOverseaOtherDivider;

  @NonNull
  public final LinearLayout llOverseaOtherMethodArea;

  @NonNull
  public final TextView tvOverseaMainTitle;

  @NonNull
  public final TextView tvOverseaOr;

  /**
   * The constructor is private, so bind is the only path that creates an instance, and it runs
   * only after all eight lookups have succeeded.
   */
  private LayoutOverseaLoginMainBinding(@NonNull RoundedLinearLayout rootView,
      @NonNull Button btnOverseaAccountLogin, @NonNull TextView btnOverseaClose,
      @NonNull Button btnOverseaGuestLogin, @NonNull LinearLayout clOverseaOther,
      @NonNull LinearLayout llOverseaOtherDivider, @NonNull LinearLayout llOverseaOtherMethodArea,
      @NonNull TextView tvOverseaMainTitle, @NonNull TextView tvOverseaOr) {
    this.rootView = rootView;
    this.btnOverseaAccountLogin = btnOverseaAccountLogin;
    this.btnOverseaClose = btnOverseaClose;
    this.btnOverseaGuestLogin = btnOverseaGuestLogin;
    this.clOverseaOther = clOverseaOther;
    this.llOverseaOtherDivider = llOverseaOtherDivider;
    this.llOverseaOtherMethodArea = llOverseaOtherMethodArea;
    this.tvOverseaMainTitle = tvOverseaMainTitle;
    this.tvOverseaOr = tvOverseaOr;
  }

  /**
   * Returns the root with its concrete type, RoundedLinearLayout, instead of the plain View that
   * ViewBinding declares.
   */
  @Override
  @NonNull
  public RoundedLinearLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent and no attaching; the caller adds the returned root to the screen.
   */
  @NonNull
  public static LayoutOverseaLoginMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is never attached through LayoutInflater itself, so the inflated view, not parent,
   * reaches bind. Passing attachToParent true with a null parent makes addView throw
   * NullPointerException.
   */
  @NonNull
  public static LayoutOverseaLoginMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_oversea_login_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A rootView that is not a ViewGroup yields null on the first lookup and ends in the
   * missing-view error rather than a cast failure.
   */
  @NonNull
  public static LayoutOverseaLoginMainBinding bind(@NonNull View rootView) {
    // On the first missing view, `id` keeps its id for the error below.
    int id;
    missingId: {
      id = R.id.btn_oversea_account_login;
      Button btnOverseaAccountLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnOverseaAccountLogin == null) {
        break missingId;
      }

      id = R.id.btn_oversea_close;
      TextView btnOverseaClose = ViewBindings.findChildViewById(rootView, id);
      if (btnOverseaClose == null) {
        break missingId;
      }

      id = R.id.btn_oversea_guest_login;
      Button btnOverseaGuestLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnOverseaGuestLogin == null) {
        break missingId;
      }

      // Example: if cl_oversea_other is missing, the three button lookups succeed, id is left as
      // R.id.cl_oversea_other, and the break jumps to the error, even if the lookups after it
      // would also fail.
      id = R.id.cl_oversea_other;
      LinearLayout clOverseaOther = ViewBindings.findChildViewById(rootView, id);
      if (clOverseaOther == null) {
        break missingId;
      }

      id = R.id.ll_oversea_other_divider;
      LinearLayout llOverseaOtherDivider = ViewBindings.findChildViewById(rootView, id);
      if (llOverseaOtherDivider == null) {
        break missingId;
      }

      id = R.id.ll_oversea_other_method_area;
      LinearLayout llOverseaOtherMethodArea = ViewBindings.findChildViewById(rootView, id);
      if (llOverseaOtherMethodArea == null) {
        break missingId;
      }

      id = R.id.tv_oversea_main_title;
      TextView tvOverseaMainTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOverseaMainTitle == null) {
        break missingId;
      }

      id = R.id.tv_oversea_or;
      TextView tvOverseaOr = ViewBindings.findChildViewById(rootView, id);
      if (tvOverseaOr == null) {
        break missingId;
      }

      return new LayoutOverseaLoginMainBinding((RoundedLinearLayout) rootView,
          btnOverseaAccountLogin, btnOverseaClose, btnOverseaGuestLogin, clOverseaOther,
          llOverseaOtherDivider, llOverseaOtherMethodArea, tvOverseaMainTitle, tvOverseaOr);
    }
    // The message is built from the resource name, of the form package:id/entry, not the raw
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
