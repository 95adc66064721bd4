/*
 * Holds typed references to the alert dialog's views: an action container, two divider views, two
 * action texts, a content text and a title. inflate creates the layout and defers to bind. bind
 * searches the root's descendants for each id and returns an instance only when all seven exist;
 * otherwise it throws with the first missing id's name.
 */
package com.belletec.sdk.compliance.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belletec.sdk.compliance.R;

public final class DialogComplianceAlertBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout actionContainer;

  /**
   * Typed as plain View, so any view class under this id is accepted.
   */
  @NonNull
  public final View splitLine;

  @NonNull
  public final View splitLineSwitch;

  @NonNull
  public final TextView tvAction;

  @NonNull
  public final TextView tvActionSwitch;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvTitle;

  private DialogComplianceAlertBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout actionContainer, @NonNull View splitLine, @NonNull View splitLineSwitch,
      @NonNull TextView tvAction, @NonNull TextView tvActionSwitch, @NonNull TextView tvContent,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.actionContainer = actionContainer;
    this.splitLine = splitLine;
    this.splitLineSwitch = splitLineSwitch;
    this.tvAction = tvAction;
    this.tvActionSwitch = tvActionSwitch;
    this.tvContent = tvContent;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogComplianceAlertBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent, leaving the root detached and without
    // container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogComplianceAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses attachToRoot false even with a parent, because inflating with true would return the
    // parent instead of this layout's root.
    View root = inflater.inflate(R.layout.dialog_compliance_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogComplianceAlertBinding bind(@NonNull View rootView) {
    // Breaks out to the error below at the first missing view.
    int id;
    missingId: {
      // Lookups run in a fixed order; if both tv_action and tv_title are missing, only tv_action
      // is reported, since the first failure ends the search.
      id = R.id.action_container;
      // findChildViewById is generic, so a view of a different class under this id fails the
      // implicit cast with a ClassCastException rather than producing null.
      LinearLayout actionContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionContainer == null) {
        break missingId;
      }

      id = R.id.split_line;
      View splitLine = ViewBindings.findChildViewById(rootView, id);
      if (splitLine == null) {
        break missingId;
      }

      id = R.id.split_line_switch;
      View splitLineSwitch = ViewBindings.findChildViewById(rootView, id);
      if (splitLineSwitch == null) {
        break missingId;
      }

      id = R.id.tv_action;
      TextView tvAction = ViewBindings.findChildViewById(rootView, id);
      if (tvAction == null) {
        break missingId;
      }

      id = R.id.tv_action_switch;
      TextView tvActionSwitch = ViewBindings.findChildViewById(rootView, id);
      if (tvActionSwitch == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast on rootView is the last check, so a root that is not a ConstraintLayout is caught
      // only after every child was found.
      return new DialogComplianceAlertBinding((ConstraintLayout) rootView, actionContainer,
          splitLine, splitLineSwitch, tvAction, tvActionSwitch, tvContent, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
