// Stand-in for the one-tap sign-in service (not rebuilt here; it has no page of its own). It keeps
// what it is given: the key, the registered views by name, the page settings and the state of the
// agreement box. Whoever acts as the page's user (the start example, a test) presses login or
// back and reaches the registered views by name.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PhoneNumberAuthHelper {
    public static final String CODE_PAGE_SHOWN = "600001";
    public static final String CODE_TOKEN = "600000";
    public static final String CODE_NO_KEY = "600017";
    public static final String CODE_BACK = "700000";
    public static final String CODE_LOGIN_CLICK = "700002";

    private final Context context;
    private TokenResultListener tokenListener;
    private AuthUIControlClickListener uiClickListener;
    private String key;
    private AuthUIConfig uiConfig;
    private final Map<String, AuthRegisterViewConfig> registeredViews = new HashMap<>();
    private final List<AuthRegisterXmlConfig> registeredLayouts = new ArrayList<>();
    private boolean protocolChecked;
    private boolean pageShown;
    private int tokensGiven;

    private PhoneNumberAuthHelper(Context context, TokenResultListener listener) {
        this.context = context;
        this.tokenListener = listener;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(context, listener);
    }

    public void setAuthSDKInfo(String key) {
        this.key = key;
    }

    public boolean checkEnvAvailable() {
        return !TextUtils.isEmpty(key);
    }

    public void setAuthPageUseDayLight(boolean dayLight) {
    }

    public void setAuthListener(TokenResultListener listener) {
        this.tokenListener = listener;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        this.uiClickListener = listener;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        this.uiConfig = config;
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        registeredLayouts.add(config);
    }

    public void addAuthRegistViewConfig(String name, AuthRegisterViewConfig config) {
        registeredViews.put(name, config);
    }

    public void removeAuthRegisterXmlConfig() {
        registeredLayouts.clear();
    }

    public void removeAuthRegisterViewConfig() {
        registeredViews.clear();
    }

    /** Shows the page (reported as 600001), or reports a failure when no key is set. */
    public void getLoginToken(Context context, int timeout) {
        if (!checkEnvAvailable()) {
            report(false, CODE_NO_KEY, "no key set", null);
            return;
        }
        pageShown = true;
        protocolChecked = uiConfig != null && Boolean.TRUE.equals(uiConfig.get("PrivacyState"));
        for (AuthRegisterXmlConfig layout : registeredLayouts) {
            layout.delegate.onViewCreated(LayoutInflater.from(context).inflate(layout.layoutId, null));
        }
        report(true, CODE_PAGE_SHOWN, "page shown", null);
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
        pageShown = false;
    }

    public boolean isPageShown() {
        return pageShown;
    }

    public boolean queryCheckBoxIsChecked() {
        return protocolChecked;
    }

    public void setProtocolChecked(boolean checked) {
        this.protocolChecked = checked;
    }

    /** The page's user: the view registered under name. */
    public View getRegisteredView(String name) {
        AuthRegisterViewConfig config = registeredViews.get(name);
        return config != null ? config.getView() : null;
    }

    /** The page's user presses login: the click goes out, and with the box ticked a token follows. */
    public void pressLogin() {
        if (!pageShown) {
            return;
        }
        if (uiClickListener != null) {
            uiClickListener.onClick(CODE_LOGIN_CLICK, context, "{\"isChecked\":" + protocolChecked + "}");
        }
        if (protocolChecked) {
            // The token names the key it was made from and counts the tokens given.
            String token = UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)) + "." + (++tokensGiven);
            report(true, CODE_TOKEN, "token", token);
        }
    }

    /** The page's user presses back. */
    public void pressBack() {
        if (pageShown) {
            report(false, CODE_BACK, "user went back", null);
        }
    }

    private void report(boolean success, String code, String msg, String token) {
        if (tokenListener == null) {
            return;
        }
        String json;
        try {
            json = new JSONObject().put("code", code).put("msg", msg).put("token", token).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (success) {
            tokenListener.onTokenSuccess(json);
        } else {
            tokenListener.onTokenFailed(json);
        }
    }
}
