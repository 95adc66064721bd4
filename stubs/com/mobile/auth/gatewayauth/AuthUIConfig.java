/*
 * Stand-in for the Aliyun number-auth SDK's auth-page settings (com.mobile.auth.gatewayauth, not
 * served by any registry): the Builder keeps each setting the SDK's code gives, by name; the
 * stand-in's auth page reads the privacy check box's first state and the switch text from them.
 */
package com.mobile.auth.gatewayauth;

import android.graphics.Typeface;
import java.util.HashMap;
import java.util.Map;

public class AuthUIConfig {
    private final Map<String, Object> values;

    private AuthUIConfig(Map<String, Object> values) {
        this.values = values;
    }

    Object get(String name, Object fallback) {
        Object value = values.get(name);
        return value != null ? value : fallback;
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();

        public Builder setAppPrivacyOne(String v0, String v1) {
            values.put("AppPrivacyOne", new Object[]{v0, v1});
            return this;
        }

        public Builder setAppPrivacyTwo(String v0, String v1) {
            values.put("AppPrivacyTwo", new Object[]{v0, v1});
            return this;
        }

        public Builder setAppPrivacyThree(String v0, String v1) {
            values.put("AppPrivacyThree", new Object[]{v0, v1});
            return this;
        }

        public Builder setAppPrivacyColor(int v0, int v1) {
            values.put("AppPrivacyColor", new Object[]{v0, v1});
            return this;
        }

        public Builder setPrivacyConectTexts(String[] v0) {
            values.put("PrivacyConectTexts", v0);
            return this;
        }

        public Builder setPrivacyOperatorIndex(int v0) {
            values.put("PrivacyOperatorIndex", v0);
            return this;
        }

        public Builder setPrivacyOffsetY(int v0) {
            values.put("PrivacyOffsetY", v0);
            return this;
        }

        public Builder setPrivacyMargin(int v0) {
            values.put("PrivacyMargin", v0);
            return this;
        }

        public Builder setPrivacyState(boolean v0) {
            values.put("PrivacyState", v0);
            return this;
        }

        public Builder setPrivacyAlertIsNeedShow(boolean v0) {
            values.put("PrivacyAlertIsNeedShow", v0);
            return this;
        }

        public Builder setPrivacyTextSizeDp(int v0) {
            values.put("PrivacyTextSizeDp", v0);
            return this;
        }

        public Builder setCheckBoxWidth(int v0) {
            values.put("CheckBoxWidth", v0);
            return this;
        }

        public Builder setCheckBoxHeight(int v0) {
            values.put("CheckBoxHeight", v0);
            return this;
        }

        public Builder setCheckedImgPath(String v0) {
            values.put("CheckedImgPath", v0);
            return this;
        }

        public Builder setUncheckedImgPath(String v0) {
            values.put("UncheckedImgPath", v0);
            return this;
        }

        public Builder setNavHidden(boolean v0) {
            values.put("NavHidden", v0);
            return this;
        }

        public Builder setSwitchOffsetY(int v0) {
            values.put("SwitchOffsetY", v0);
            return this;
        }

        public Builder setSwitchAccTextSizeDp(int v0) {
            values.put("SwitchAccTextSizeDp", v0);
            return this;
        }

        public Builder setSwitchAccTextColor(int v0) {
            values.put("SwitchAccTextColor", v0);
            return this;
        }

        public Builder setSwitchAccText(String v0) {
            values.put("SwitchAccText", v0);
            return this;
        }

        public Builder setNavReturnHidden(boolean v0) {
            values.put("NavReturnHidden", v0);
            return this;
        }

        public Builder setDialogBottom(boolean v0) {
            values.put("DialogBottom", v0);
            return this;
        }

        public Builder setPackageName(String v0) {
            values.put("PackageName", v0);
            return this;
        }

        public Builder setNavColor(int v0) {
            values.put("NavColor", v0);
            return this;
        }

        public Builder setWebNavColor(int v0) {
            values.put("WebNavColor", v0);
            return this;
        }

        public Builder setTapAuthPageMaskClosePage(boolean v0) {
            values.put("TapAuthPageMaskClosePage", v0);
            return this;
        }

        public Builder setLogoHidden(boolean v0) {
            values.put("LogoHidden", v0);
            return this;
        }

        public Builder setNumFieldOffsetY(int v0) {
            values.put("NumFieldOffsetY", v0);
            return this;
        }

        public Builder setNumberTextSpace(float v0) {
            values.put("NumberTextSpace", v0);
            return this;
        }

        public Builder setNumberSizeDp(int v0) {
            values.put("NumberSizeDp", v0);
            return this;
        }

        public Builder setLogBtnWidth(int v0) {
            values.put("LogBtnWidth", v0);
            return this;
        }

        public Builder setLogBtnMarginLeftAndRight(int v0) {
            values.put("LogBtnMarginLeftAndRight", v0);
            return this;
        }

        public Builder setLogBtnHeight(int v0) {
            values.put("LogBtnHeight", v0);
            return this;
        }

        public Builder setLogBtnTextSizeDp(int v0) {
            values.put("LogBtnTextSizeDp", v0);
            return this;
        }

        public Builder setLogBtnBackgroundPath(String v0) {
            values.put("LogBtnBackgroundPath", v0);
            return this;
        }

        public Builder setLogBtnTextColor(int v0) {
            values.put("LogBtnTextColor", v0);
            return this;
        }

        public Builder setLogBtnTypeface(Typeface v0) {
            values.put("LogBtnTypeface", v0);
            return this;
        }

        public Builder setLogBtnToastHidden(boolean v0) {
            values.put("LogBtnToastHidden", v0);
            return this;
        }

        public Builder setLogBtnOffsetY(int v0) {
            values.put("LogBtnOffsetY", v0);
            return this;
        }

        public Builder setSloganOffsetY(int v0) {
            values.put("SloganOffsetY", v0);
            return this;
        }

        public Builder setSloganTextSizeDp(int v0) {
            values.put("SloganTextSizeDp", v0);
            return this;
        }

        public Builder setPageBackgroundPath(String v0) {
            values.put("PageBackgroundPath", v0);
            return this;
        }

        public Builder setAuthPageActIn(String v0, String v1) {
            values.put("AuthPageActIn", new Object[]{v0, v1});
            return this;
        }

        public Builder setAuthPageActOut(String v0, String v1) {
            values.put("AuthPageActOut", new Object[]{v0, v1});
            return this;
        }

        public Builder setVendorPrivacyPrefix(String v0) {
            values.put("VendorPrivacyPrefix", v0);
            return this;
        }

        public Builder setVendorPrivacySuffix(String v0) {
            values.put("VendorPrivacySuffix", v0);
            return this;
        }

        public Builder setDialogWidth(int v0) {
            values.put("DialogWidth", v0);
            return this;
        }

        public Builder setDialogHeight(int v0) {
            values.put("DialogHeight", v0);
            return this;
        }

        public Builder setScreenOrientation(int v0) {
            values.put("ScreenOrientation", v0);
            return this;
        }

        public Builder setPrivacyAlertIsNeedAutoLogin(boolean v0) {
            values.put("PrivacyAlertIsNeedAutoLogin", v0);
            return this;
        }

        public Builder setPrivacyAlertMaskIsNeedShow(boolean v0) {
            values.put("PrivacyAlertMaskIsNeedShow", v0);
            return this;
        }

        public Builder setTapPrivacyAlertMaskCloseAlert(boolean v0) {
            values.put("TapPrivacyAlertMaskCloseAlert", v0);
            return this;
        }

        public Builder setPrivacyAlertBefore(String v0) {
            values.put("PrivacyAlertBefore", v0);
            return this;
        }

        public Builder setPrivacyAlertTitleContent(String v0) {
            values.put("PrivacyAlertTitleContent", v0);
            return this;
        }

        public Builder setPrivacyAlertTitleOffsetY(int v0) {
            values.put("PrivacyAlertTitleOffsetY", v0);
            return this;
        }

        public Builder setPrivacyAlertEnd(String v0) {
            values.put("PrivacyAlertEnd", v0);
            return this;
        }

        public Builder setPrivacyAlertAlignment(int v0) {
            values.put("PrivacyAlertAlignment", v0);
            return this;
        }

        public Builder setPrivacyAlertBackgroundColor(int v0) {
            values.put("PrivacyAlertBackgroundColor", v0);
            return this;
        }

        public Builder setPrivacyAlertOneColor(int v0) {
            values.put("PrivacyAlertOneColor", v0);
            return this;
        }

        public Builder setPrivacyAlertTwoColor(int v0) {
            values.put("PrivacyAlertTwoColor", v0);
            return this;
        }

        public Builder setPrivacyAlertThreeColor(int v0) {
            values.put("PrivacyAlertThreeColor", v0);
            return this;
        }

        public Builder setPrivacyAlertOperatorColor(int v0) {
            values.put("PrivacyAlertOperatorColor", v0);
            return this;
        }

        public Builder setPrivacyAlertWidth(int v0) {
            values.put("PrivacyAlertWidth", v0);
            return this;
        }

        public Builder setPrivacyAlertHeight(int v0) {
            values.put("PrivacyAlertHeight", v0);
            return this;
        }

        public Builder setPrivacyAlertCornerRadiusArray(int[] v0) {
            values.put("PrivacyAlertCornerRadiusArray", v0);
            return this;
        }

        public Builder setPrivacyAlertTitleTextSize(int v0) {
            values.put("PrivacyAlertTitleTextSize", v0);
            return this;
        }

        public Builder setPrivacyAlertTitleColor(int v0) {
            values.put("PrivacyAlertTitleColor", v0);
            return this;
        }

        public Builder setPrivacyAlertTitleTypeface(Typeface v0) {
            values.put("PrivacyAlertTitleTypeface", v0);
            return this;
        }

        public Builder setPrivacyAlertContentTextSize(int v0) {
            values.put("PrivacyAlertContentTextSize", v0);
            return this;
        }

        public Builder setPrivacyAlertOffsetY(int v0) {
            values.put("PrivacyAlertOffsetY", v0);
            return this;
        }

        public Builder setPrivacyAlertContentColor(int v0) {
            values.put("PrivacyAlertContentColor", v0);
            return this;
        }

        public Builder setPrivacyAlertContentBaseColor(int v0) {
            values.put("PrivacyAlertContentBaseColor", v0);
            return this;
        }

        public Builder setPrivacyAlertContentHorizontalMargin(int v0) {
            values.put("PrivacyAlertContentHorizontalMargin", v0);
            return this;
        }

        public Builder setPrivacyAlertContentAlignment(int v0) {
            values.put("PrivacyAlertContentAlignment", v0);
            return this;
        }

        public Builder setPrivacyAlertContentVerticalMargin(int v0) {
            values.put("PrivacyAlertContentVerticalMargin", v0);
            return this;
        }

        public Builder setPrivacyAlertBtnWidth(int v0) {
            values.put("PrivacyAlertBtnWidth", v0);
            return this;
        }

        public Builder setPrivacyAlertBtnBackgroundImgPath(String v0) {
            values.put("PrivacyAlertBtnBackgroundImgPath", v0);
            return this;
        }

        public Builder setPrivacyAlertBtnTextColor(int v0) {
            values.put("PrivacyAlertBtnTextColor", v0);
            return this;
        }

        public Builder setPrivacyAlertBtnTextSize(int v0) {
            values.put("PrivacyAlertBtnTextSize", v0);
            return this;
        }

        public Builder setPrivacyAlertBtnTypeface(Typeface v0) {
            values.put("PrivacyAlertBtnTypeface", v0);
            return this;
        }

        public AuthUIConfig create() {
            return new AuthUIConfig(new HashMap<>(values));
        }
    }
}
