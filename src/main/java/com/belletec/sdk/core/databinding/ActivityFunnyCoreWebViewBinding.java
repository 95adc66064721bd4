/*
 * Holds typed references to a web page screen whose content view is a WebView itself, along with
 * back, forward and close image buttons, a progress bar, a title container and a title text.
 * inflate creates the layout and passes its root to bind. bind resolves the seven children in
 * order, stops at the first missing one with an exception naming it, and only then builds the
 * binding. Because the WebView sits in the layout, it is created during inflation together with
 * the other views.
 */
package com.belletec.sdk.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belletec.sdk.core.R;

public final class ActivityFunnyCoreWebViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton funnyCoreWebBtnBackward;

  @NonNull
  public final ImageButton funnyCoreWebBtnClose;

  @NonNull
  public final ImageButton funnyCoreWebBtnForward;

  @NonNull
  public final ProgressBar funnyCoreWebPb;

  @NonNull
  public final ConstraintLayout funnyCoreWebTitleContainer;

  @NonNull
  public final TextView funnyCoreWebTvTitle;

  /**
   * Despite the container name, this field is typed WebView, and bind requires a WebView or
   * subclass under this id.
   */
  @NonNull
  public final WebView funnyCoreWebViewContainer;

  private ActivityFunnyCoreWebViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton funnyCoreWebBtnBackward, @NonNull ImageButton funnyCoreWebBtnClose,
      @NonNull ImageButton funnyCoreWebBtnForward, @NonNull ProgressBar funnyCoreWebPb,
      @NonNull ConstraintLayout funnyCoreWebTitleContainer,
      @NonNull TextView funnyCoreWebTvTitle, @NonNull WebView funnyCoreWebViewContainer) {
    this.rootView = rootView;
    this.funnyCoreWebBtnBackward = funnyCoreWebBtnBackward;
    this.funnyCoreWebBtnClose = funnyCoreWebBtnClose;
    this.funnyCoreWebBtnForward = funnyCoreWebBtnForward;
    this.funnyCoreWebPb = funnyCoreWebPb;
    this.funnyCoreWebTitleContainer = funnyCoreWebTitleContainer;
    this.funnyCoreWebTvTitle = funnyCoreWebTvTitle;
    this.funnyCoreWebViewContainer = funnyCoreWebViewContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFunnyCoreWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFunnyCoreWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns this layout's root; with true it would
    // return the parent, and bind would search the wrong view.
    View root = inflater.inflate(R.layout.activity_funny_core_web_view, parent, false);
    if (attachToParent) {
      // Throws a NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFunnyCoreWebViewBinding bind(@NonNull View rootView) {
    // Breaks out to the error below at the first missing view.
    int id;
    missingId: {
      // The running id is what the failure path reports, so it must be assigned before, not after,
      // each lookup.
      id = R.id.funny_core_web_btn_backward;
      ImageButton funnyCoreWebBtnBackward = ViewBindings.findChildViewById(rootView, id);
      if (funnyCoreWebBtnBackward == null) {
        break missingId;
      }

      id = R.id.funny_core_web_btn_close;
      ImageButton funnyCoreWebBtnClose = ViewBindings.findChildViewById(rootView, id);
      if (funnyCoreWebBtnClose == null) {
        break missingId;
      }

      id = R.id.funny_core_web_btn_forward;
      ImageButton funnyCoreWebBtnForward = ViewBindings.findChildViewById(rootView, id);
      if (funnyCoreWebBtnForward == null) {
        break missingId;
      }

      id = R.id.funny_core_web_pb;
      ProgressBar funnyCoreWebPb = ViewBindings.findChildViewById(rootView, id);
      if (funnyCoreWebPb == null) {
        break missingId;
      }

      id = R.id.funny_core_web_title_container;
      ConstraintLayout funnyCoreWebTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (funnyCoreWebTitleContainer == null) {
        break missingId;
      }

      id = R.id.funny_core_web_tv_title;
      TextView funnyCoreWebTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (funnyCoreWebTvTitle == null) {
        break missingId;
      }

      id = R.id.funny_core_web_view_container;
      // Last lookup; a view under this id that is not a WebView fails the implicit cast with a
      // ClassCastException instead of reaching the missing-view path.
      WebView funnyCoreWebViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (funnyCoreWebViewContainer == null) {
        break missingId;
      }

      return new ActivityFunnyCoreWebViewBinding((ConstraintLayout) rootView,
          funnyCoreWebBtnBackward, funnyCoreWebBtnClose, funnyCoreWebBtnForward, funnyCoreWebPb,
          funnyCoreWebTitleContainer, funnyCoreWebTvTitle, funnyCoreWebViewContainer);
    }
    // getResourceName yields the id's full package, type and entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
