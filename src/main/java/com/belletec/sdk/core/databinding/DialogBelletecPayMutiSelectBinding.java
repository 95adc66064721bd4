/*
 * Ties the views of the dialog_belletec_pay_muti_select layout to typed fields: a ConstraintLayout
 * root holding two rows, paySelectAliMenu and paySelectWechatMenu, each paired with a RadioButton,
 * plus title, product-name and price texts, a close image and a confirm button. Callers either use
 * an inflate overload or pass an already inflated view to bind, and both routes end in bind. bind
 * resolves every field before the private constructor runs. An instance therefore exists only when
 * all nine views are present, and it never holds a null field.
 */
package com.belletec.sdk.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belletec.sdk.core.R;

public final class DialogBelletecPayMutiSelectBinding implements ViewBinding {
    /**
     * Kept private and reached only through getRoot, which narrows the ViewBinding return type to
     * ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout paySelectAliMenu;

    @NonNull
    public final RadioButton paySelectAliRadioCheck;

    @NonNull
    public final AppCompatButton paySelectBtnConfirm;

    @NonNull
    public final ImageView paySelectIvClose;

    @NonNull
    public final TextView paySelectTvPrice;

    @NonNull
    public final TextView paySelectTvProductName;

    @NonNull
    public final TextView paySelectTvTitle;

    @NonNull
    public final LinearLayout paySelectWechatMenu;

    @NonNull
    public final RadioButton paySelectWechatRadioCheck;

    /**
     * Private so that bind is the only way to build an instance; the constructor just stores the
     * references and checks nothing itself.
     */
    private DialogBelletecPayMutiSelectBinding(@NonNull ConstraintLayout rootView,
            @NonNull LinearLayout paySelectAliMenu, @NonNull RadioButton paySelectAliRadioCheck,
            @NonNull AppCompatButton paySelectBtnConfirm, @NonNull ImageView paySelectIvClose,
            @NonNull TextView paySelectTvPrice, @NonNull TextView paySelectTvProductName,
            @NonNull TextView paySelectTvTitle, @NonNull LinearLayout paySelectWechatMenu,
            @NonNull RadioButton paySelectWechatRadioCheck) {
        this.rootView = rootView;
        this.paySelectAliMenu = paySelectAliMenu;
        this.paySelectAliRadioCheck = paySelectAliRadioCheck;
        this.paySelectBtnConfirm = paySelectBtnConfirm;
        this.paySelectIvClose = paySelectIvClose;
        this.paySelectTvPrice = paySelectTvPrice;
        this.paySelectTvProductName = paySelectTvProductName;
        this.paySelectTvTitle = paySelectTvTitle;
        this.paySelectWechatMenu = paySelectWechatMenu;
        this.paySelectWechatRadioCheck = paySelectWechatRadioCheck;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root's layout_* attributes, which need a parent to build
     * LayoutParams, are not applied; use the three-argument form to supply one.
     */
    @NonNull
    public static DialogBelletecPayMutiSelectBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogBelletecPayMutiSelectBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach, so this call returns the inflated view rather
        // than the parent; passing a parent still lets it build matching LayoutParams for the
        // root.
        View root = inflater.inflate(R.layout.dialog_belletec_pay_muti_select, parent, false);
        // Attaching here needs a non-null parent; attachToParent true with a null parent fails
        // with a NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogBelletecPayMutiSelectBinding bind(@NonNull View rootView) {
        // Each lookup that fails leaves its id in "id" for the error message below.
        int id;
        // Checks run in field order and stop at the first missing view, so the message names only
        // that one: if both pay_select_btn_confirm and pay_select_tv_price are absent, the error
        // reports pay_select_btn_confirm.
        missingId: {
            id = R.id.pay_select_ali_menu;
            // findChildViewById searches the root's descendants but not the root itself, so each
            // of these ids must belong to a view inside the layout.
            LinearLayout paySelectAliMenu = ViewBindings.findChildViewById(rootView, id);
            if (paySelectAliMenu == null) {
                break missingId;
            }

            id = R.id.pay_select_ali_radio_check;
            RadioButton paySelectAliRadioCheck = ViewBindings.findChildViewById(rootView, id);
            if (paySelectAliRadioCheck == null) {
                break missingId;
            }

            id = R.id.pay_select_btn_confirm;
            AppCompatButton paySelectBtnConfirm = ViewBindings.findChildViewById(rootView, id);
            if (paySelectBtnConfirm == null) {
                break missingId;
            }

            id = R.id.pay_select_iv_close;
            ImageView paySelectIvClose = ViewBindings.findChildViewById(rootView, id);
            if (paySelectIvClose == null) {
                break missingId;
            }

            id = R.id.pay_select_tv_price;
            TextView paySelectTvPrice = ViewBindings.findChildViewById(rootView, id);
            if (paySelectTvPrice == null) {
                break missingId;
            }

            id = R.id.pay_select_tv_product_name;
            TextView paySelectTvProductName = ViewBindings.findChildViewById(rootView, id);
            if (paySelectTvProductName == null) {
                break missingId;
            }

            id = R.id.pay_select_tv_title;
            TextView paySelectTvTitle = ViewBindings.findChildViewById(rootView, id);
            if (paySelectTvTitle == null) {
                break missingId;
            }

            id = R.id.pay_select_wechat_menu;
            LinearLayout paySelectWechatMenu = ViewBindings.findChildViewById(rootView, id);
            if (paySelectWechatMenu == null) {
                break missingId;
            }

            id = R.id.pay_select_wechat_radio_check;
            RadioButton paySelectWechatRadioCheck = ViewBindings.findChildViewById(rootView, id);
            if (paySelectWechatRadioCheck == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the bound view is not a ConstraintLayout, for
            // example a view from a different layout passed to bind.
            return new DialogBelletecPayMutiSelectBinding((ConstraintLayout) rootView,
                    paySelectAliMenu, paySelectAliRadioCheck, paySelectBtnConfirm,
                    paySelectIvClose, paySelectTvPrice, paySelectTvProductName, paySelectTvTitle,
                    paySelectWechatMenu, paySelectWechatRadioCheck);
        }
        // Reached only through a break; the id left by the failed lookup is turned into its
        // resource name so the exception says which view is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
