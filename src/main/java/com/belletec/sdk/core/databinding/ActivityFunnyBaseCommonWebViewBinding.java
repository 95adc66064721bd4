/*
 * Holds typed references to a web page screen's views: back, forward and close image buttons, a
 * second close control typed as TextView, a progress bar, a title container and a FrameLayout
 * container. Both inflate overloads funnel into bind, which looks up all seven children before
 * constructing the object, so its public fields are set once it exists. A missing id throws with
 * that id's resource name, and a root that is not a ConstraintLayout fails on the cast at
 * construction.
 */
package com.belletec.sdk.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belletec.sdk.core.R;

public final class ActivityFunnyBaseCommonWebViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton funnyBaseWebBtnBackward;

  @NonNull
  public final ImageButton funnyBaseWebBtnClose;

  @NonNull
  public final ImageButton funnyBaseWebBtnForward;

  @NonNull
  public final TextView funnyBaseWebBtnRightClose;

  @NonNull
  public final ProgressBar funnyBaseWebPb;

  /**
   * A ConstraintLayout nested inside the root; distinct from rootView, which getRoot returns.
   */
  @NonNull
  public final ConstraintLayout funnyBaseWebTitleContainer;

  /**
   * Typed as FrameLayout, so bind only checks that a container exists under this id and places
   * nothing inside it.
   */
  @NonNull
  public final FrameLayout funnyBaseWebViewContainer;

  private ActivityFunnyBaseCommonWebViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton funnyBaseWebBtnBackward, @NonNull ImageButton funnyBaseWebBtnClose,
      @NonNull ImageButton funnyBaseWebBtnForward, @NonNull TextView funnyBaseWebBtnRightClose,
      @NonNull ProgressBar funnyBaseWebPb,
      @NonNull ConstraintLayout funnyBaseWebTitleContainer,
      @NonNull FrameLayout funnyBaseWebViewContainer) {
    this.rootView = rootView;
    this.funnyBaseWebBtnBackward = funnyBaseWebBtnBackward;
    this.funnyBaseWebBtnClose = funnyBaseWebBtnClose;
    this.funnyBaseWebBtnForward = funnyBaseWebBtnForward;
    this.funnyBaseWebBtnRightClose = funnyBaseWebBtnRightClose;
    this.funnyBaseWebPb = funnyBaseWebPb;
    this.funnyBaseWebTitleContainer = funnyBaseWebTitleContainer;
    this.funnyBaseWebViewContainer = funnyBaseWebViewContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same instance on every call, the view that bind received.
    return rootView;
  }

  @NonNull
  public static ActivityFunnyBaseCommonWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFunnyBaseCommonWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_funny_base_common_web_view, parent, false);
    if (attachToParent) {
      // parent must be non-null here; the root is appended as the parent's last child, after its
      // layout params were already set from that parent during inflation.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFunnyBaseCommonWebViewBinding bind(@NonNull View rootView) {
    // Breaks out to the error below at the first missing view.
    int id;
    missingId: {
      // Each id is stored before its lookup so the failure path below can name it; a missing close
      // button, for instance, yields a message with funny_base_web_btn_close.
      id = R.id.funny_base_web_btn_backward;
      ImageButton funnyBaseWebBtnBackward = ViewBindings.findChildViewById(rootView, id);
      if (funnyBaseWebBtnBackward == null) {
        break missingId;
      }

      id = R.id.funny_base_web_btn_close;
      ImageButton funnyBaseWebBtnClose = ViewBindings.findChildViewById(rootView, id);
      if (funnyBaseWebBtnClose == null) {
        break missingId;
      }

      id = R.id.funny_base_web_btn_forward;
      ImageButton funnyBaseWebBtnForward = ViewBindings.findChildViewById(rootView, id);
      if (funnyBaseWebBtnForward == null) {
        break missingId;
      }

      id = R.id.funny_base_web_btn_right_close;
      TextView funnyBaseWebBtnRightClose = ViewBindings.findChildViewById(rootView, id);
      if (funnyBaseWebBtnRightClose == null) {
        break missingId;
      }

      id = R.id.funny_base_web_pb;
      ProgressBar funnyBaseWebPb = ViewBindings.findChildViewById(rootView, id);
      if (funnyBaseWebPb == null) {
        break missingId;
      }

      id = R.id.funny_base_web_title_container;
      ConstraintLayout funnyBaseWebTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (funnyBaseWebTitleContainer == null) {
        break missingId;
      }

      id = R.id.funny_base_web_view_container;
      FrameLayout funnyBaseWebViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (funnyBaseWebViewContainer == null) {
        break missingId;
      }

      // Reached only after all seven lookups returned non-null views.
      return new ActivityFunnyBaseCommonWebViewBinding((ConstraintLayout) rootView,
          funnyBaseWebBtnBackward, funnyBaseWebBtnClose, funnyBaseWebBtnForward,
          funnyBaseWebBtnRightClose, funnyBaseWebPb, funnyBaseWebTitleContainer,
          funnyBaseWebViewContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reports absence as a NullPointerException, not a null return, so callers of bind or inflate
    // get either a full binding or an exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
