/*
 * Holds typed references to the cooldown tips dialog's views: reactivate and switch buttons, their
 * LinearLayout area, and comment, summary and title texts. Both inflate overloads end in bind.
 * bind finds all six children by id before construction and, if any is absent, throws with the
 * first missing id's name.
 */
package com.belletec.sdk.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belletec.sdk.core.R;

public final class DialogCooldownTipsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCooldownReactivate;

  @NonNull
  public final Button btnCooldownSwitch;

  /**
   * ll_btn_area is the same id constant the login limit dialog's binding uses; lookups only search
   * below the given root, so each binding finds its own layout's view.
   */
  @NonNull
  public final LinearLayout llBtnArea;

  @NonNull
  public final TextView tvCooldownComment;

  @NonNull
  public final TextView tvCooldownSummary;

  @NonNull
  public final TextView tvCooldownTitle;

  private DialogCooldownTipsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnCooldownReactivate, @NonNull Button btnCooldownSwitch,
      @NonNull LinearLayout llBtnArea, @NonNull TextView tvCooldownComment,
      @NonNull TextView tvCooldownSummary, @NonNull TextView tvCooldownTitle) {
    this.rootView = rootView;
    this.btnCooldownReactivate = btnCooldownReactivate;
    this.btnCooldownSwitch = btnCooldownSwitch;
    this.llBtnArea = llBtnArea;
    this.tvCooldownComment = tvCooldownComment;
    this.tvCooldownSummary = tvCooldownSummary;
    this.tvCooldownTitle = tvCooldownTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCooldownTipsBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent and false, leaving the root unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCooldownTipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the root's layout attributes become layout params; attaching is left
    // to the explicit addView below.
    View root = inflater.inflate(R.layout.dialog_cooldown_tips, parent, false);
    if (attachToParent) {
      // Only valid with a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCooldownTipsBinding bind(@NonNull View rootView) {
    // Breaks out to the error below at the first missing view.
    int id;
    missingId: {
      // Assigning id first lets a break carry the failing id out of the block; a missing
      // tv_cooldown_comment yields a message naming it.
      id = R.id.btn_cooldown_reactivate;
      Button btnCooldownReactivate = ViewBindings.findChildViewById(rootView, id);
      if (btnCooldownReactivate == null) {
        break missingId;
      }

      id = R.id.btn_cooldown_switch;
      Button btnCooldownSwitch = ViewBindings.findChildViewById(rootView, id);
      if (btnCooldownSwitch == null) {
        break missingId;
      }

      id = R.id.ll_btn_area;
      LinearLayout llBtnArea = ViewBindings.findChildViewById(rootView, id);
      if (llBtnArea == null) {
        break missingId;
      }

      id = R.id.tv_cooldown_comment;
      TextView tvCooldownComment = ViewBindings.findChildViewById(rootView, id);
      if (tvCooldownComment == null) {
        break missingId;
      }

      id = R.id.tv_cooldown_summary;
      TextView tvCooldownSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvCooldownSummary == null) {
        break missingId;
      }

      id = R.id.tv_cooldown_title;
      TextView tvCooldownTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCooldownTitle == null) {
        break missingId;
      }

      // All six views exist here; the root cast to ConstraintLayout is the only check still able
      // to fail.
      return new DialogCooldownTipsBinding((ConstraintLayout) rootView, btnCooldownReactivate,
          btnCooldownSwitch, llBtnArea, tvCooldownComment, tvCooldownSummary, tvCooldownTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown for any missing child, so bind never returns a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
