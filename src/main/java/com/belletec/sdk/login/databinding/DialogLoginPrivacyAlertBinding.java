/*
 * Binds the dialog_login_privacy_alert layout's agree button, title and summary text to typed
 * fields. Both inflate overloads end in bind, which checks that all three children exist under the
 * root and throws naming the first absent one.
 */
package com.belletec.sdk.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belletec.sdk.login.R;

public final class DialogLoginPrivacyAlertBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnAlertAgree;

  @NonNull
  public final TextView tvAlertSummary;

  @NonNull
  public final TextView tvAlertTitle;

  private DialogLoginPrivacyAlertBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnAlertAgree, @NonNull TextView tvAlertSummary,
      @NonNull TextView tvAlertTitle) {
    this.rootView = rootView;
    this.btnAlertAgree = btnAlertAgree;
    this.tvAlertSummary = tvAlertSummary;
    this.tvAlertTitle = tvAlertTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLoginPrivacyAlertBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attachment, so the returned root is detached and must be added to a
    // container by the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLoginPrivacyAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the inflated root, and parent, when given, only supplies
    // LayoutParams. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_login_privacy_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoginPrivacyAlertBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Checked first, so a layout lacking both the button and the title reports btn_alert_agree.
      id = R.id.btn_alert_agree;
      Button btnAlertAgree = ViewBindings.findChildViewById(rootView, id);
      if (btnAlertAgree == null) {
        break missingId;
      }

      id = R.id.tv_alert_summary;
      TextView tvAlertSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvAlertSummary == null) {
        break missingId;
      }

      id = R.id.tv_alert_title;
      TextView tvAlertTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAlertTitle == null) {
        break missingId;
      }

      // rootView itself must be a ConstraintLayout, or this cast fails with ClassCastException.
      return new DialogLoginPrivacyAlertBinding((ConstraintLayout) rootView, btnAlertAgree,
          tvAlertSummary, tvAlertTitle);
    }
    // Resolves the id left by the failed step into its package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
