/*
 * Binds the dialog_mini_game_sync layout, with its two step containers, two button rows and their
 * tip texts, to fourteen typed fields. Either inflate overload inflates the layout and hands the
 * root to bind, and bind may also be called directly on a view inflated elsewhere. bind looks
 * every child up by id in a fixed order and constructs the instance only when all are found.
 * Otherwise it throws with the name of the first missing id. All fields are final and non-null
 * once built.
 */
package com.belletec.sdk.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.belletec.sdk.core.view.RoundedConstraintLayout;
import com.belletec.sdk.login.R;

public final class DialogMiniGameSyncBinding implements ViewBinding {
  /**
   * Returned by getRoot. The layout's root must be a ConstraintLayout, since bind casts to it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final Button btnBindExist;

  @NonNull
  public final Button btnCreateNew;

  @NonNull
  public final Button btnMiniGameContinue;

  /**
   * Typed as a MaterialButton rather than a plain Button, so the view under btn_mini_game_login
   * must be a MaterialButton or a subclass of it.
   */
  @NonNull
  public final MaterialButton btnMiniGameLogin;

  @NonNull
  public final ImageButton btnSyncBack;

  @NonNull
  public final LinearLayout llBtnContainer;

  @NonNull
  public final LinearLayout llSyncBtnContainer;

  @NonNull
  public final RoundedConstraintLayout rclSyncStepOne;

  @NonNull
  public final RoundedConstraintLayout rclSyncStepTwo;

  @NonNull
  public final TextView tvSyncTipSummary;

  @NonNull
  public final TextView tvSyncTipTitle;

  @NonNull
  public final TextView tvWarmTipSummary;

  @NonNull
  public final TextView tvWarmTipTitle;

  /**
   * Reached only from bind, after each argument has been checked non-null.
   */
  private DialogMiniGameSyncBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton btnBack,
      @NonNull Button btnBindExist, @NonNull Button btnCreateNew, @NonNull Button btnMiniGameContinue,
      @NonNull MaterialButton btnMiniGameLogin, @NonNull ImageButton btnSyncBack,
      @NonNull LinearLayout llBtnContainer, @NonNull LinearLayout llSyncBtnContainer,
      @NonNull RoundedConstraintLayout rclSyncStepOne,
      @NonNull RoundedConstraintLayout rclSyncStepTwo, @NonNull TextView tvSyncTipSummary,
      @NonNull TextView tvSyncTipTitle, @NonNull TextView tvWarmTipSummary,
      @NonNull TextView tvWarmTipTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnBindExist = btnBindExist;
    this.btnCreateNew = btnCreateNew;
    this.btnMiniGameContinue = btnMiniGameContinue;
    this.btnMiniGameLogin = btnMiniGameLogin;
    this.btnSyncBack = btnSyncBack;
    this.llBtnContainer = llBtnContainer;
    this.llSyncBtnContainer = llSyncBtnContainer;
    this.rclSyncStepOne = rclSyncStepOne;
    this.rclSyncStepTwo = rclSyncStepTwo;
    this.tvSyncTipSummary = tvSyncTipSummary;
    this.tvSyncTipTitle = tvSyncTipTitle;
    this.tvWarmTipSummary = tvWarmTipSummary;
    this.tvWarmTipTitle = tvWarmTipTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMiniGameSyncBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent, so the result is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMiniGameSyncBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the layout root, which bind needs.
    // Passing true would return parent, and bind would search the wrong tree.
    View root = inflater.inflate(R.layout.dialog_mini_game_sync, parent, false);
    // Attaching is done here instead, and it requires a non-null parent when attachToParent is
    // true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMiniGameSyncBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // R.id.btn_back is the same constant dialog_bind looks up, but each lookup is scoped to its
      // own root, so the two layouts do not clash.
      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_bind_exist;
      Button btnBindExist = ViewBindings.findChildViewById(rootView, id);
      if (btnBindExist == null) {
        break missingId;
      }

      id = R.id.btn_create_new;
      Button btnCreateNew = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateNew == null) {
        break missingId;
      }

      id = R.id.btn_mini_game_continue;
      Button btnMiniGameContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnMiniGameContinue == null) {
        break missingId;
      }

      id = R.id.btn_mini_game_login;
      // findChildViewById infers its return type from the assignment. A view with this id of
      // another class therefore throws ClassCastException here instead of returning null.
      MaterialButton btnMiniGameLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnMiniGameLogin == null) {
        break missingId;
      }

      id = R.id.btn_sync_back;
      ImageButton btnSyncBack = ViewBindings.findChildViewById(rootView, id);
      if (btnSyncBack == null) {
        break missingId;
      }

      id = R.id.ll_btn_container;
      LinearLayout llBtnContainer = ViewBindings.findChildViewById(rootView, id);
      if (llBtnContainer == null) {
        break missingId;
      }

      id = R.id.ll_sync_btn_container;
      LinearLayout llSyncBtnContainer = ViewBindings.findChildViewById(rootView, id);
      if (llSyncBtnContainer == null) {
        break missingId;
      }

      id = R.id.rcl_sync_step_one;
      RoundedConstraintLayout rclSyncStepOne = ViewBindings.findChildViewById(rootView, id);
      if (rclSyncStepOne == null) {
        break missingId;
      }

      id = R.id.rcl_sync_step_two;
      RoundedConstraintLayout rclSyncStepTwo = ViewBindings.findChildViewById(rootView, id);
      if (rclSyncStepTwo == null) {
        break missingId;
      }

      id = R.id.tv_sync_tip_summary;
      TextView tvSyncTipSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncTipSummary == null) {
        break missingId;
      }

      id = R.id.tv_sync_tip_title;
      TextView tvSyncTipTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncTipTitle == null) {
        break missingId;
      }

      id = R.id.tv_warm_tip_summary;
      TextView tvWarmTipSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvWarmTipSummary == null) {
        break missingId;
      }

      id = R.id.tv_warm_tip_title;
      TextView tvWarmTipTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvWarmTipTitle == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups found a view. The root cast to ConstraintLayout is
      // the last check.
      return new DialogMiniGameSyncBinding((ConstraintLayout) rootView, btnBack, btnBindExist,
          btnCreateNew, btnMiniGameContinue, btnMiniGameLogin, btnSyncBack, llBtnContainer,
          llSyncBtnContainer, rclSyncStepOne, rclSyncStepTwo, tvSyncTipSummary, tvSyncTipTitle,
          tvWarmTipSummary, tvWarmTipTitle);
    }
    // id holds the last value assigned before the break. With llSyncBtnContainer absent, the
    // message names ll_sync_btn_container, since every id checked earlier was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
