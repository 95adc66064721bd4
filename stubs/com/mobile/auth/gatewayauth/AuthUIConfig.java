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

    /**
     * Settings are read back only through this package-private lookup, keyed by the setter's name
     * without its "set" prefix, whereas the library's AuthUIConfig has a getter for each setting
     * and this stub has none. A setting that was never given yields the caller's fallback; for
     * example, the auth page asks for "PrivacyState" with false, so the privacy box starts
     * unticked unless setPrivacyState(true) was called.
     */
    Object get(String name, Object fallback) {
        Object value = values.get(name);
        return value != null ? value : fallback;
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();

        public Builder setAppPrivacyOne(String name, String url) {
            values.put("AppPrivacyOne", new Object[]{name, url});
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            values.put("AppPrivacyTwo", new Object[]{name, url});
            return this;
        }

        public Builder setAppPrivacyThree(String name, String url) {
            values.put("AppPrivacyThree", new Object[]{name, url});
            return this;
        }

        public Builder setAppPrivacyColor(int baseColor, int protocolColor) {
            values.put("AppPrivacyColor", new Object[]{baseColor, protocolColor});
            return this;
        }

        public Builder setPrivacyConectTexts(String[] value) {
            values.put("PrivacyConectTexts", value);
            return this;
        }

        public Builder setPrivacyOperatorIndex(int value) {
            values.put("PrivacyOperatorIndex", value);
            return this;
        }

        public Builder setPrivacyOffsetY(int value) {
            values.put("PrivacyOffsetY", value);
            return this;
        }

        public Builder setPrivacyMargin(int value) {
            values.put("PrivacyMargin", value);
            return this;
        }

        public Builder setPrivacyState(boolean value) {
            values.put("PrivacyState", value);
            return this;
        }

        public Builder setPrivacyAlertIsNeedShow(boolean value) {
            values.put("PrivacyAlertIsNeedShow", value);
            return this;
        }

        public Builder setPrivacyTextSizeDp(int value) {
            values.put("PrivacyTextSizeDp", value);
            return this;
        }

        public Builder setCheckBoxWidth(int value) {
            values.put("CheckBoxWidth", value);
            return this;
        }

        public Builder setCheckBoxHeight(int value) {
            values.put("CheckBoxHeight", value);
            return this;
        }

        public Builder setCheckedImgPath(String value) {
            values.put("CheckedImgPath", value);
            return this;
        }

        public Builder setUncheckedImgPath(String value) {
            values.put("UncheckedImgPath", value);
            return this;
        }

        public Builder setNavHidden(boolean value) {
            values.put("NavHidden", value);
            return this;
        }

        public Builder setSwitchOffsetY(int value) {
            values.put("SwitchOffsetY", value);
            return this;
        }

        public Builder setSwitchAccTextSizeDp(int value) {
            values.put("SwitchAccTextSizeDp", value);
            return this;
        }

        public Builder setSwitchAccTextColor(int value) {
            values.put("SwitchAccTextColor", value);
            return this;
        }

        public Builder setSwitchAccText(String value) {
            values.put("SwitchAccText", value);
            return this;
        }

        public Builder setNavReturnHidden(boolean value) {
            values.put("NavReturnHidden", value);
            return this;
        }

        public Builder setDialogBottom(boolean value) {
            values.put("DialogBottom", value);
            return this;
        }

        public Builder setPackageName(String value) {
            values.put("PackageName", value);
            return this;
        }

        public Builder setNavColor(int value) {
            values.put("NavColor", value);
            return this;
        }

        public Builder setWebNavColor(int value) {
            values.put("WebNavColor", value);
            return this;
        }

        public Builder setTapAuthPageMaskClosePage(boolean value) {
            values.put("TapAuthPageMaskClosePage", value);
            return this;
        }

        public Builder setLogoHidden(boolean value) {
            values.put("LogoHidden", value);
            return this;
        }

        public Builder setNumFieldOffsetY(int value) {
            values.put("NumFieldOffsetY", value);
            return this;
        }

        public Builder setNumberTextSpace(float value) {
            values.put("NumberTextSpace", value);
            return this;
        }

        public Builder setNumberSizeDp(int value) {
            values.put("NumberSizeDp", value);
            return this;
        }

        public Builder setLogBtnWidth(int value) {
            values.put("LogBtnWidth", value);
            return this;
        }

        public Builder setLogBtnMarginLeftAndRight(int value) {
            values.put("LogBtnMarginLeftAndRight", value);
            return this;
        }

        public Builder setLogBtnHeight(int value) {
            values.put("LogBtnHeight", value);
            return this;
        }

        public Builder setLogBtnTextSizeDp(int value) {
            values.put("LogBtnTextSizeDp", value);
            return this;
        }

        public Builder setLogBtnBackgroundPath(String value) {
            values.put("LogBtnBackgroundPath", value);
            return this;
        }

        public Builder setLogBtnTextColor(int value) {
            values.put("LogBtnTextColor", value);
            return this;
        }

        public Builder setLogBtnTypeface(Typeface value) {
            values.put("LogBtnTypeface", value);
            return this;
        }

        public Builder setLogBtnToastHidden(boolean value) {
            values.put("LogBtnToastHidden", value);
            return this;
        }

        public Builder setLogBtnOffsetY(int value) {
            values.put("LogBtnOffsetY", value);
            return this;
        }

        public Builder setSloganOffsetY(int value) {
            values.put("SloganOffsetY", value);
            return this;
        }

        public Builder setSloganTextSizeDp(int value) {
            values.put("SloganTextSizeDp", value);
            return this;
        }

        public Builder setPageBackgroundPath(String value) {
            values.put("PageBackgroundPath", value);
            return this;
        }

        public Builder setAuthPageActIn(String enterAnimation, String exitAnimation) {
            values.put("AuthPageActIn", new Object[]{enterAnimation, exitAnimation});
            return this;
        }

        public Builder setAuthPageActOut(String enterAnimation, String exitAnimation) {
            values.put("AuthPageActOut", new Object[]{enterAnimation, exitAnimation});
            return this;
        }

        public Builder setVendorPrivacyPrefix(String value) {
            values.put("VendorPrivacyPrefix", value);
            return this;
        }

        public Builder setVendorPrivacySuffix(String value) {
            values.put("VendorPrivacySuffix", value);
            return this;
        }

        public Builder setDialogWidth(int value) {
            values.put("DialogWidth", value);
            return this;
        }

        public Builder setDialogHeight(int value) {
            values.put("DialogHeight", value);
            return this;
        }

        public Builder setScreenOrientation(int value) {
            values.put("ScreenOrientation", value);
            return this;
        }

        public Builder setPrivacyAlertIsNeedAutoLogin(boolean value) {
            values.put("PrivacyAlertIsNeedAutoLogin", value);
            return this;
        }

        public Builder setPrivacyAlertMaskIsNeedShow(boolean value) {
            values.put("PrivacyAlertMaskIsNeedShow", value);
            return this;
        }

        public Builder setTapPrivacyAlertMaskCloseAlert(boolean value) {
            values.put("TapPrivacyAlertMaskCloseAlert", value);
            return this;
        }

        public Builder setPrivacyAlertBefore(String value) {
            values.put("PrivacyAlertBefore", value);
            return this;
        }

        public Builder setPrivacyAlertTitleContent(String value) {
            values.put("PrivacyAlertTitleContent", value);
            return this;
        }

        public Builder setPrivacyAlertTitleOffsetY(int value) {
            values.put("PrivacyAlertTitleOffsetY", value);
            return this;
        }

        public Builder setPrivacyAlertEnd(String value) {
            values.put("PrivacyAlertEnd", value);
            return this;
        }

        public Builder setPrivacyAlertAlignment(int value) {
            values.put("PrivacyAlertAlignment", value);
            return this;
        }

        public Builder setPrivacyAlertBackgroundColor(int value) {
            values.put("PrivacyAlertBackgroundColor", value);
            return this;
        }

        public Builder setPrivacyAlertOneColor(int value) {
            values.put("PrivacyAlertOneColor", value);
            return this;
        }

        public Builder setPrivacyAlertTwoColor(int value) {
            values.put("PrivacyAlertTwoColor", value);
            return this;
        }

        public Builder setPrivacyAlertThreeColor(int value) {
            values.put("PrivacyAlertThreeColor", value);
            return this;
        }

        public Builder setPrivacyAlertOperatorColor(int value) {
            values.put("PrivacyAlertOperatorColor", value);
            return this;
        }

        public Builder setPrivacyAlertWidth(int value) {
            values.put("PrivacyAlertWidth", value);
            return this;
        }

        public Builder setPrivacyAlertHeight(int value) {
            values.put("PrivacyAlertHeight", value);
            return this;
        }

        public Builder setPrivacyAlertCornerRadiusArray(int[] value) {
            values.put("PrivacyAlertCornerRadiusArray", value);
            return this;
        }

        public Builder setPrivacyAlertTitleTextSize(int value) {
            values.put("PrivacyAlertTitleTextSize", value);
            return this;
        }

        public Builder setPrivacyAlertTitleColor(int value) {
            values.put("PrivacyAlertTitleColor", value);
            return this;
        }

        public Builder setPrivacyAlertTitleTypeface(Typeface value) {
            values.put("PrivacyAlertTitleTypeface", value);
            return this;
        }

        public Builder setPrivacyAlertContentTextSize(int value) {
            values.put("PrivacyAlertContentTextSize", value);
            return this;
        }

        public Builder setPrivacyAlertOffsetY(int value) {
            values.put("PrivacyAlertOffsetY", value);
            return this;
        }

        public Builder setPrivacyAlertContentColor(int value) {
            values.put("PrivacyAlertContentColor", value);
            return this;
        }

        public Builder setPrivacyAlertContentBaseColor(int value) {
            values.put("PrivacyAlertContentBaseColor", value);
            return this;
        }

        public Builder setPrivacyAlertContentHorizontalMargin(int value) {
            values.put("PrivacyAlertContentHorizontalMargin", value);
            return this;
        }

        public Builder setPrivacyAlertContentAlignment(int value) {
            values.put("PrivacyAlertContentAlignment", value);
            return this;
        }

        public Builder setPrivacyAlertContentVerticalMargin(int value) {
            values.put("PrivacyAlertContentVerticalMargin", value);
            return this;
        }

        public Builder setPrivacyAlertBtnWidth(int value) {
            values.put("PrivacyAlertBtnWidth", value);
            return this;
        }

        public Builder setPrivacyAlertBtnBackgroundImgPath(String value) {
            values.put("PrivacyAlertBtnBackgroundImgPath", value);
            return this;
        }

        public Builder setPrivacyAlertBtnTextColor(int value) {
            values.put("PrivacyAlertBtnTextColor", value);
            return this;
        }

        public Builder setPrivacyAlertBtnTextSize(int value) {
            values.put("PrivacyAlertBtnTextSize", value);
            return this;
        }

        public Builder setPrivacyAlertBtnTypeface(Typeface value) {
            values.put("PrivacyAlertBtnTypeface", value);
            return this;
        }

        public AuthUIConfig create() {
            return new AuthUIConfig(new HashMap<>(values));
        }
    }
}
