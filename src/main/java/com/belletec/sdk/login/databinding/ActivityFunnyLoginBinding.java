/*
 * Gives typed, non-null access to every view the login screen's layout needs, looking each one up
 * only once. Callers either inflate the layout through one of the inflate overloads or pass an
 * already inflated root to bind. Both paths end in bind, which checks the ids in a fixed order,
 * stops at the first one not found and throws an exception naming it. Otherwise it passes the root
 * and twenty-nine child views to the private constructor. The resulting object only holds these
 * references and keeps no other state.
 */
package com.belletec.sdk.login.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belletec.sdk.core.view.FunnyEditText;
import com.belletec.sdk.core.view.RoundedConstraintLayout;
import com.belletec.sdk.core.view.RoundedLinearLayout;
import com.belletec.sdk.core.view.ScaleFitLayout;
import com.belletec.sdk.login.R;

/**
 * Instances exist only through bind, so a binding never has a missing view: every field is final,
 * set once and checked for null first.
 */
public final class ActivityFunnyLoginBinding implements ViewBinding {
  /**
   * The inflated layout's top view, kept private and exposed through getRoot as the ViewBinding
   * contract requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each field's declared class must match the view class the layout uses for that id. The
   * lookup's generic result is cast at the assignment in bind, so a mismatch fails there with a
   * ClassCastException.
   */
  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final ImageButton btnLoginDouyin;

  @NonNull
  public final ImageButton btnLoginPassword;

  @NonNull
  public final ImageButton btnLoginPhone;

  @NonNull
  public final ImageButton btnLoginQq;

  @NonNull
  public final ImageButton btnLoginTaptap;

  @NonNull
  public final ImageButton btnLoginWechat;

  @NonNull
  public final ImageButton btnPwdBack;

  @NonNull
  public final Button btnPwdLogin;

  @NonNull
  public final Button btnSendCode;

  @NonNull
  public final CheckBox cbAgreement;

  /**
   * These containers are typed by the view class the layout actually uses, not by their name
   * prefixes; keep them as declared when editing the layout.
   */
  @NonNull
  public final ConstraintLayout clAgreement;

  @NonNull
  public final FrameLayout clCodeArea;

  @NonNull
  public final LinearLayout clLoginOther;

  /**
   * The four input fields share the FunnyEditText class, so any text handling it adds applies to
   * phone, code, account and password entry alike.
   */
  @NonNull
  public final FunnyEditText etCodeField;

  @NonNull
  public final FunnyEditText etPhoneField;

  @NonNull
  public final FunnyEditText etPwdAccountField;

  @NonNull
  public final FunnyEditText etPwdPasswordField;

  @NonNull
  public final LinearLayout llInputArea;

  @NonNull
  public final LinearLayout llLoginOtherMethodArea;

  @NonNull
  public final ConstraintLayout llPwdInputArea;

  /**
   * Rounded and scale-fitting containers come from the SDK's own view package and must be
   * inflatable from the layout under these ids.
   */
  @NonNull
  public final RoundedLinearLayout rclMain;

  @NonNull
  public final RoundedConstraintLayout rclPwdMain;

  @NonNull
  public final ScaleFitLayout sflMain;

  @NonNull
  public final TextView tvAgreementTip;

  @NonNull
  public final TextView tvLoginOtherTitle;

  @NonNull
  public final TextView tvLoginTitle;

  @NonNull
  public final TextView tvPwdLoginTitle;

  /**
   * Private so that no caller can build a binding with unchecked or null views; arguments arrive
   * in the same order as the lookups in bind.
   */
  private ActivityFunnyLoginBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton btnBack,
      @NonNull Button btnLogin, @NonNull ImageButton btnLoginDouyin,
      @NonNull ImageButton btnLoginPassword, @NonNull ImageButton btnLoginPhone,
      @NonNull ImageButton btnLoginQq, @NonNull ImageButton btnLoginTaptap,
      @NonNull ImageButton btnLoginWechat, @NonNull ImageButton btnPwdBack,
      @NonNull Button btnPwdLogin, @NonNull Button btnSendCode, @NonNull CheckBox cbAgreement,
      @NonNull ConstraintLayout clAgreement, @NonNull FrameLayout clCodeArea,
      @NonNull LinearLayout clLoginOther, @NonNull FunnyEditText etCodeField,
      @NonNull FunnyEditText etPhoneField, @NonNull FunnyEditText etPwdAccountField,
      @NonNull FunnyEditText etPwdPasswordField, @NonNull LinearLayout llInputArea,
      @NonNull LinearLayout llLoginOtherMethodArea, @NonNull ConstraintLayout llPwdInputArea,
      @NonNull RoundedLinearLayout rclMain, @NonNull RoundedConstraintLayout rclPwdMain,
      @NonNull ScaleFitLayout sflMain, @NonNull TextView tvAgreementTip,
      @NonNull TextView tvLoginOtherTitle, @NonNull TextView tvLoginTitle,
      @NonNull TextView tvPwdLoginTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnLogin = btnLogin;
    this.btnLoginDouyin = btnLoginDouyin;
    this.btnLoginPassword = btnLoginPassword;
    this.btnLoginPhone = btnLoginPhone;
    this.btnLoginQq = btnLoginQq;
    this.btnLoginTaptap = btnLoginTaptap;
    this.btnLoginWechat = btnLoginWechat;
    this.btnPwdBack = btnPwdBack;
    this.btnPwdLogin = btnPwdLogin;
    this.btnSendCode = btnSendCode;
    this.cbAgreement = cbAgreement;
    this.clAgreement = clAgreement;
    this.clCodeArea = clCodeArea;
    this.clLoginOther = clLoginOther;
    this.etCodeField = etCodeField;
    this.etPhoneField = etPhoneField;
    this.etPwdAccountField = etPwdAccountField;
    this.etPwdPasswordField = etPwdPasswordField;
    this.llInputArea = llInputArea;
    this.llLoginOtherMethodArea = llLoginOtherMethodArea;
    this.llPwdInputArea = llPwdInputArea;
    this.rclMain = rclMain;
    this.rclPwdMain = rclPwdMain;
    this.sflMain = sflMain;
    this.tvAgreementTip = tvAgreementTip;
    this.tvLoginOtherTitle = tvLoginOtherTitle;
    this.tvLoginTitle = tvLoginTitle;
    this.tvPwdLoginTitle = tvPwdLoginTitle;
  }

  /**
   * Returns the same view that was inflated or passed to bind, typed as ConstraintLayout because
   * bind casts it to that class.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflating with no parent, leaving the root detached; the caller then sets it as
   * content or adds it itself.
   */
  @NonNull
  public static ActivityFunnyLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent, because the view is added to it directly
   * below; with null and true the call fails.
   */
  @NonNull
  public static ActivityFunnyLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false so the inflater returns the layout's own root rather than
    // the parent. With parent given, the root still gets layout params suited to that parent.
    View root = inflater.inflate(R.layout.activity_funny_login, parent, false);
    // Adding the root here, after inflation, keeps the returned view the layout root while still
    // attaching it when asked.
    if (attachToParent) {
      parent.addView(root);
    }
    // Shares the lookup and validation path with callers that already hold an inflated view.
    return bind(root);
  }

  /**
   * rootView is expected to be the root of the login layout. The ids are resolved among its
   * descendants, and it is cast to ConstraintLayout when the binding is built.
   */
  @NonNull
  public static ActivityFunnyLoginBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its id, which is then reported.
    int id;
    // The labelled block lets every failed lookup jump to one shared error path. id keeps the last
    // value assigned, which is the one that failed.
    missingId: {
      // Set before the lookup so that, after a break, id still names the view that could not be
      // found.
      id = R.id.btn_back;
      // findChildViewById searches the views below rootView, not rootView itself, and returns null
      // when rootView is not a ViewGroup.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_login;
      Button btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btn_login_douyin;
      ImageButton btnLoginDouyin = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginDouyin == null) {
        break missingId;
      }

      id = R.id.btn_login_password;
      ImageButton btnLoginPassword = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginPassword == null) {
        break missingId;
      }

      id = R.id.btn_login_phone;
      ImageButton btnLoginPhone = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginPhone == null) {
        break missingId;
      }

      id = R.id.btn_login_qq;
      ImageButton btnLoginQq = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginQq == null) {
        break missingId;
      }

      id = R.id.btn_login_taptap;
      ImageButton btnLoginTaptap = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginTaptap == null) {
        break missingId;
      }

      id = R.id.btn_login_wechat;
      ImageButton btnLoginWechat = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginWechat == null) {
        break missingId;
      }

      id = R.id.btn_pwd_back;
      ImageButton btnPwdBack = ViewBindings.findChildViewById(rootView, id);
      if (btnPwdBack == null) {
        break missingId;
      }

      id = R.id.btn_pwd_login;
      Button btnPwdLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnPwdLogin == null) {
        break missingId;
      }

      id = R.id.btn_send_code;
      Button btnSendCode = ViewBindings.findChildViewById(rootView, id);
      if (btnSendCode == null) {
        break missingId;
      }

      // Lookups run one at a time in this order. For example, if both cb_agreement and
      // et_code_field were absent, only cb_agreement would be reported, since the block exits at
      // the first miss.
      id = R.id.cb_agreement;
      CheckBox cbAgreement = ViewBindings.findChildViewById(rootView, id);
      if (cbAgreement == null) {
        break missingId;
      }

      id = R.id.cl_agreement;
      ConstraintLayout clAgreement = ViewBindings.findChildViewById(rootView, id);
      if (clAgreement == null) {
        break missingId;
      }

      id = R.id.cl_code_area;
      FrameLayout clCodeArea = ViewBindings.findChildViewById(rootView, id);
      if (clCodeArea == null) {
        break missingId;
      }

      id = R.id.cl_login_other;
      LinearLayout clLoginOther = ViewBindings.findChildViewById(rootView, id);
      if (clLoginOther == null) {
        break missingId;
      }

      id = R.id.et_code_field;
      FunnyEditText etCodeField = ViewBindings.findChildViewById(rootView, id);
      if (etCodeField == null) {
        break missingId;
      }

      id = R.id.et_phone_field;
      FunnyEditText etPhoneField = ViewBindings.findChildViewById(rootView, id);
      if (etPhoneField == null) {
        break missingId;
      }

      id = R.id.et_pwd_account_field;
      FunnyEditText etPwdAccountField = ViewBindings.findChildViewById(rootView, id);
      if (etPwdAccountField == null) {
        break missingId;
      }

      id = R.id.et_pwd_password_field;
      FunnyEditText etPwdPasswordField = ViewBindings.findChildViewById(rootView, id);
      if (etPwdPasswordField == null) {
        break missingId;
      }

      id = R.id.ll_input_area;
      LinearLayout llInputArea = ViewBindings.findChildViewById(rootView, id);
      if (llInputArea == null) {
        break missingId;
      }

      id = R.id.ll_login_other_method_area;
      LinearLayout llLoginOtherMethodArea = ViewBindings.findChildViewById(rootView, id);
      if (llLoginOtherMethodArea == null) {
        break missingId;
      }

      id = R.id.ll_pwd_input_area;
      ConstraintLayout llPwdInputArea = ViewBindings.findChildViewById(rootView, id);
      if (llPwdInputArea == null) {
        break missingId;
      }

      id = R.id.rcl_main;
      RoundedLinearLayout rclMain = ViewBindings.findChildViewById(rootView, id);
      if (rclMain == null) {
        break missingId;
      }

      id = R.id.rcl_pwd_main;
      RoundedConstraintLayout rclPwdMain = ViewBindings.findChildViewById(rootView, id);
      if (rclPwdMain == null) {
        break missingId;
      }

      id = R.id.sfl_main;
      ScaleFitLayout sflMain = ViewBindings.findChildViewById(rootView, id);
      if (sflMain == null) {
        break missingId;
      }

      id = R.id.tv_agreement_tip;
      TextView tvAgreementTip = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreementTip == null) {
        break missingId;
      }

      id = R.id.tv_login_other_title;
      TextView tvLoginOtherTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginOtherTitle == null) {
        break missingId;
      }

      id = R.id.tv_login_title;
      TextView tvLoginTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginTitle == null) {
        break missingId;
      }

      id = R.id.tv_pwd_login_title;
      TextView tvPwdLoginTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPwdLoginTitle == null) {
        break missingId;
      }

      // Reached only when all twenty-nine lookups succeeded. The cast requires the layout's root
      // to be a ConstraintLayout; any other root class throws ClassCastException here.
      return new ActivityFunnyLoginBinding((ConstraintLayout) rootView, btnBack, btnLogin,
          btnLoginDouyin, btnLoginPassword, btnLoginPhone, btnLoginQq, btnLoginTaptap,
          btnLoginWechat, btnPwdBack, btnPwdLogin, btnSendCode, cbAgreement, clAgreement, clCodeArea,
          clLoginOther, etCodeField, etPhoneField, etPwdAccountField, etPwdPasswordField,
          llInputArea, llLoginOtherMethodArea, llPwdInputArea, rclMain, rclPwdMain, sflMain,
          tvAgreementTip, tvLoginOtherTitle, tvLoginTitle, tvPwdLoginTitle);
    }
    // Converts the numeric id into its readable form, package:id/entry, for example ending in
    // id/btn_login when that button is absent. An id unknown to the resources would make this call
    // throw instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException so that a missing view surfaces at bind time rather than as
    // a null field used later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
