/*
 * Builds the overseas login screen's binding out of five nested bindings, one per included
 * sub-layout, plus a scale-fitting container. inflate and bind work as in the other screen
 * bindings: inflation always ends in bind. bind finds each include's root, hands it to that
 * include's own bind, and stops at the first missing id with an exception naming it. The result
 * only keeps the root, the nested bindings and the container, so callers reach inner views through
 * the include fields.
 */
package com.belletec.sdk.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belletec.sdk.core.view.ScaleFitLayout;
import com.belletec.sdk.login.R;

/**
 * Constructed only by bind, so every nested binding and the container are present whenever an
 * instance exists.
 */
public final class ActivityFunnyOverseaLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each include field is a full binding of its sub-layout rather than a plain view; its inner
   * views are read through its own fields.
   */
  @NonNull
  public final LayoutOverseaEmailCodeLoginBinding includeOverseaEmailCode;

  @NonNull
  public final LayoutOverseaEmailPasswordLoginBinding includeOverseaEmailPassword;

  @NonNull
  public final LayoutOverseaLoginMainBinding includeOverseaMain;

  @NonNull
  public final LayoutOverseaRegisterBinding includeOverseaRegister;

  @NonNull
  public final LayoutOverseaRetrievePasswordBinding includeOverseaRetrievePassword;

  @NonNull
  public final ScaleFitLayout sflOverseaMain;

  /**
   * Takes already built nested bindings, in the order bind creates them.
   */
  private ActivityFunnyOverseaLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutOverseaEmailCodeLoginBinding includeOverseaEmailCode,
      @NonNull LayoutOverseaEmailPasswordLoginBinding includeOverseaEmailPassword,
      @NonNull LayoutOverseaLoginMainBinding includeOverseaMain,
      @NonNull LayoutOverseaRegisterBinding includeOverseaRegister,
      @NonNull LayoutOverseaRetrievePasswordBinding includeOverseaRetrievePassword,
      @NonNull ScaleFitLayout sflOverseaMain) {
    this.rootView = rootView;
    this.includeOverseaEmailCode = includeOverseaEmailCode;
    this.includeOverseaEmailPassword = includeOverseaEmailPassword;
    this.includeOverseaMain = includeOverseaMain;
    this.includeOverseaRegister = includeOverseaRegister;
    this.includeOverseaRetrievePassword = includeOverseaRetrievePassword;
    this.sflOverseaMain = sflOverseaMain;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFunnyOverseaLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFunnyOverseaLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false and attaches afterwards, so the layout root is what gets returned
    // and bound. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_funny_oversea_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFunnyOverseaLoginBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its id, which is then reported.
    int id;
    // Same single exit as the other bindings: id holds whichever id was being looked up when a
    // break happens.
    missingId: {
      id = R.id.include_oversea_email_code;
      // Only the include's root view is checked here. Whether its inner views exist is left to the
      // nested binding's bind on the next line.
      View includeOverseaEmailCode = ViewBindings.findChildViewById(rootView, id);
      if (includeOverseaEmailCode == null) {
        break missingId;
      }
      // Runs before the next include is looked up, so sub-layouts are bound strictly in this
      // order; any exception it raises leaves this method at once.
      LayoutOverseaEmailCodeLoginBinding binding_includeOverseaEmailCode = LayoutOverseaEmailCodeLoginBinding.bind(includeOverseaEmailCode);

      id = R.id.include_oversea_email_password;
      View includeOverseaEmailPassword = ViewBindings.findChildViewById(rootView, id);
      if (includeOverseaEmailPassword == null) {
        break missingId;
      }
      LayoutOverseaEmailPasswordLoginBinding binding_includeOverseaEmailPassword = LayoutOverseaEmailPasswordLoginBinding.bind(includeOverseaEmailPassword);

      id = R.id.include_oversea_main;
      View includeOverseaMain = ViewBindings.findChildViewById(rootView, id);
      if (includeOverseaMain == null) {
        break missingId;
      }
      LayoutOverseaLoginMainBinding binding_includeOverseaMain = LayoutOverseaLoginMainBinding.bind(includeOverseaMain);

      id = R.id.include_oversea_register;
      View includeOverseaRegister = ViewBindings.findChildViewById(rootView, id);
      if (includeOverseaRegister == null) {
        break missingId;
      }
      LayoutOverseaRegisterBinding binding_includeOverseaRegister = LayoutOverseaRegisterBinding.bind(includeOverseaRegister);

      id = R.id.include_oversea_retrieve_password;
      View includeOverseaRetrievePassword = ViewBindings.findChildViewById(rootView, id);
      if (includeOverseaRetrievePassword == null) {
        break missingId;
      }
      LayoutOverseaRetrievePasswordBinding binding_includeOverseaRetrievePassword = LayoutOverseaRetrievePasswordBinding.bind(includeOverseaRetrievePassword);

      // The container is the only direct view kept, and it is checked after all five includes.
      id = R.id.sfl_oversea_main;
      ScaleFitLayout sflOverseaMain = ViewBindings.findChildViewById(rootView, id);
      if (sflOverseaMain == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new ActivityFunnyOverseaLoginBinding((ConstraintLayout) rootView,
          binding_includeOverseaEmailCode, binding_includeOverseaEmailPassword,
          binding_includeOverseaMain, binding_includeOverseaRegister,
          binding_includeOverseaRetrievePassword, sflOverseaMain);
    }
    // Reached only through a break; the resource name, of the form package:id/entry, identifies
    // which include root or container was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
