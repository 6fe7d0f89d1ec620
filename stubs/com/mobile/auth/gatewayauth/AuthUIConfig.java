// Stand-in for the one-tap sign-in service's page settings: keeps each value it is given by name.
package com.mobile.auth.gatewayauth;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the real settings class, which the sign-in service reads to draw its authorization page,
 * this stub only records each setter's arguments in a map, so nothing is drawn from them.
 */
public class AuthUIConfig {
    private final Map<String, Object> values;

    private AuthUIConfig(Map<String, Object> values) {
        this.values = values;
    }

    /** The value given to the setter of that name (without "set"), or null. */
    public Object get(String name) {
        return values.get(name);
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();

        public Builder setAppPrivacyOne(String name, String url) {
            values.put("AppPrivacyOne", java.util.Arrays.asList(name, url));
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            values.put("AppPrivacyTwo", java.util.Arrays.asList(name, url));
            return this;
        }

        public Builder setAppPrivacyColor(int baseColor, int protocolColor) {
            values.put("AppPrivacyColor", java.util.Arrays.asList(baseColor, protocolColor));
            return this;
        }

        public Builder setPrivacyConectTexts(String[] texts) {
            values.put("PrivacyConectTexts", texts);
            return this;
        }

        public Builder setPrivacyTextSizeDp(int size) {
            values.put("PrivacyTextSizeDp", size);
            return this;
        }

        public Builder setPrivacyOperatorIndex(int index) {
            values.put("PrivacyOperatorIndex", index);
            return this;
        }

        public Builder setPrivacyState(boolean checked) {
            values.put("PrivacyState", checked);
            return this;
        }

        public Builder setPrivacyOffsetY_B(int offset) {
            values.put("PrivacyOffsetY_B", offset);
            return this;
        }

        public Builder setStatusBarColor(int color) {
            values.put("StatusBarColor", color);
            return this;
        }

        public Builder setStatusBarUIFlag(int flag) {
            values.put("StatusBarUIFlag", flag);
            return this;
        }

        public Builder setNavHidden(boolean hidden) {
            values.put("NavHidden", hidden);
            return this;
        }

        public Builder setPageBackgroundPath(String path) {
            values.put("PageBackgroundPath", path);
            return this;
        }

        public Builder setLogoHidden(boolean hidden) {
            values.put("LogoHidden", hidden);
            return this;
        }

        public Builder setSloganHidden(boolean hidden) {
            values.put("SloganHidden", hidden);
            return this;
        }

        public Builder setSloganTextSizeDp(int size) {
            values.put("SloganTextSizeDp", size);
            return this;
        }

        public Builder setSloganOffsetY(int offset) {
            values.put("SloganOffsetY", offset);
            return this;
        }

        public Builder setNumFieldOffsetY(int offset) {
            values.put("NumFieldOffsetY", offset);
            return this;
        }

        public Builder setNumberSizeDp(int size) {
            values.put("NumberSizeDp", size);
            return this;
        }

        public Builder setNumberColor(int color) {
            values.put("NumberColor", color);
            return this;
        }

        public Builder setLogBtnHeight(int height) {
            values.put("LogBtnHeight", height);
            return this;
        }

        public Builder setLogBtnMarginLeftAndRight(int margin) {
            values.put("LogBtnMarginLeftAndRight", margin);
            return this;
        }

        public Builder setLogBtnTextSizeDp(int size) {
            values.put("LogBtnTextSizeDp", size);
            return this;
        }

        public Builder setLogBtnText(String text) {
            values.put("LogBtnText", text);
            return this;
        }

        public Builder setLogBtnTextColor(int color) {
            values.put("LogBtnTextColor", color);
            return this;
        }

        public Builder setLogBtnBackgroundPath(String path) {
            values.put("LogBtnBackgroundPath", path);
            return this;
        }

        public Builder setLogBtnOffsetY(int offset) {
            values.put("LogBtnOffsetY", offset);
            return this;
        }

        public Builder setSwitchAccHidden(boolean hidden) {
            values.put("SwitchAccHidden", hidden);
            return this;
        }

        public Builder setVendorPrivacyPrefix(String prefix) {
            values.put("VendorPrivacyPrefix", prefix);
            return this;
        }

        public Builder setVendorPrivacySuffix(String suffix) {
            values.put("VendorPrivacySuffix", suffix);
            return this;
        }

        public Builder setCheckboxHidden(boolean hidden) {
            values.put("CheckboxHidden", hidden);
            return this;
        }

        public Builder setCheckedImgDrawable(Drawable drawable) {
            values.put("CheckedImgDrawable", drawable);
            return this;
        }

        public Builder setAuthPageActIn(String in, String out) {
            values.put("AuthPageActIn", java.util.Arrays.asList(in, out));
            return this;
        }

        public Builder setAuthPageActOut(String in, String out) {
            values.put("AuthPageActOut", java.util.Arrays.asList(in, out));
            return this;
        }

        public Builder setScreenOrientation(int orientation) {
            values.put("ScreenOrientation", orientation);
            return this;
        }

        public Builder setLogBtnToastHidden(boolean hidden) {
            values.put("LogBtnToastHidden", hidden);
            return this;
        }

        public Builder setProtocolAction(String action) {
            values.put("ProtocolAction", action);
            return this;
        }

        public AuthUIConfig create() {
            return new AuthUIConfig(new HashMap<>(values));
        }
    }
}
